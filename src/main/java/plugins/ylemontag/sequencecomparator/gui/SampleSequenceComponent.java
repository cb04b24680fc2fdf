package plugins.ylemontag.sequencecomparator.gui;

import icy.gui.main.MainAdapter;
import icy.gui.main.MainEvent;
import icy.main.Icy;
import icy.sequence.Sequence;
import icy.sequence.SequenceAdapter;
import icy.sequence.SequenceEvent;
import icy.sequence.SequenceListener;
import icy.util.StringUtil;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.WeakHashMap;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import plugins.ylemontag.sequencecomparator.CompareUtil;
import plugins.ylemontag.sequencecomparator.ComparisonPool;
import plugins.ylemontag.sequencecomparator.ComparisonState;
import plugins.ylemontag.sequencecomparator.ErrorMeasure;
import plugins.ylemontag.sequencecomparator.GlobalComparisonPool;
import plugins.ylemontag.sequencecomparator.LocalComparisonPool;

/**
 * Component showing a list of sequences which can be compared with some
 * reference sequence, their overall and local error measures. One can
 * also access to more in-depth visual comparison by means of (clickable)
 * buttons in the corresponding cells.
 */
public class SampleSequenceComponent extends JTable {

    private static final long serialVersionUID = 1L;
    
    /**
     * Map of change listeners associated to every opened sequence
     */
    private WeakHashMap<Sequence, SequenceListener> _sequenceChangeListeners
        = new WeakHashMap<Sequence, SequenceListener>();
    
    /**
     * Reference sequence for the comparisons
     */
    private Sequence _reference;
    
    /**
     * True if and only the source dimensions must be extended
     */
    private boolean _extendZ = false;
    
    /**
     * True if and only the temporal dimensions must be extended
     */
    private boolean _extendT = false;
    
    /**
     * Pool which handles the computations of global error measures.
     */
    private GlobalComparisonPool _globalComparisonPool;
    
    /**
     * Pool which handles the computations of local error maps.
     */
    private LocalComparisonPool _localComparisonPool;
    
    /**
     * Sequence model
     */
    private DefaultTableModel _model;
    
    /**
     * List containing the global comparison listeners
     */
    private LinkedList<ComparisonListener> _globalComparisonListeners;
    
    /**
     * List containing the local comparison listeners
     */
    private LinkedList<ComparisonListener> _localComparisonListeners;
    
    
    
    private static final int SEQUENCE_COLUMN = 0;
    private static final int OVERALL_ERROR_COLUMN = 1;
    private static final int GLOBAL_ERROR_BUTTON_COLUMN = 2;
    private static final int LOCAL_ERROR_BUTTON_COLUMN = 3;
    
    /**
     * Create a sample sequence component
     * @param globalComparisonPool The global comparison pool to use
     * @param localComparisonPool The local comparison pool to use
     */
    public SampleSequenceComponent(
        GlobalComparisonPool globalComparisonPool,
        LocalComparisonPool localComparisonPool
    ) {
        // Get the two pools
        _globalComparisonPool = globalComparisonPool;
        // The callback finds the row by model index, so it stays correct whatever sort order the
        // view shows. Nothing is done for sequences that are not listed.
        _globalComparisonPool.addStateChangeListener(
            new ComparisonPool.StateChangeListener() {
                @Override
                public void stateChanged(
                    Sequence seq, ComparisonState state, Object result
                ) {
                    int targetRow = searchSequence(seq);
                    if (targetRow >= 0) {
                        // The result is cast to ErrorMeasure only in the READY state. In any other
                        // state the cell holds null, which the overall error renderer paints as a
                        // centered "--".
                        Double overallError = 
                            (state == ComparisonState.READY) ?
                            ((ErrorMeasure) result).errorAll
                            : null;
                        _model.setValueAt(
                            overallError, targetRow, OVERALL_ERROR_COLUMN
                        );
                        _model.setValueAt(
                            state, targetRow, GLOBAL_ERROR_BUTTON_COLUMN
                        );
                    }
                }
            }
        );
         _localComparisonPool = localComparisonPool;
        _localComparisonPool.addStateChangeListener(
            new ComparisonPool.StateChangeListener() {
                @Override
                public void stateChanged(
                    Sequence seq, ComparisonState state, Object result
                ) {
                    int targetRow = searchSequence(seq);
                    if (targetRow >= 0) {
                        // The local pool only drives the button text. The overall error column
                        // belongs to the global pool alone.
                        _model.setValueAt(
                            state, targetRow, LOCAL_ERROR_BUTTON_COLUMN
                        );
                    }
                }
            }
        );
        // Create the model and listen to sequence opening/closing events
        _model = new SampleTableModel();
        setModel(_model);
        // From here on, view row indices can differ from model row indices. JTable accessors take
        // view indices, while _model accessors take model indices.
        TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(_model);
        setRowSorter(sorter);
        Icy.getMainInterface().addListener(
            new MainAdapter() {
                public void sequenceOpened(MainEvent event) {
                    Sequence seq = (Sequence) event.getSource();
                    // The change handler is installed even when the sequence does not qualify yet.
                    // A later change, such as new dimensions, can still bring it into the list.
                    registerSequenceChangedHandler(seq);
                    registerSequence(seq);
                }
                public void sequenceClosed(MainEvent event) {
                    Sequence seq = (Sequence) event.getSource();
                    unregisterSequenceChangedHandler(seq);
                    unregisterSequence(seq);
                }
            }
        );
        
        // Add change listeners for all opened sequences
        for (Sequence seq : Icy.getMainInterface().getSequences())
            registerSequenceChangedHandler(seq);
       
        // Listener lists
        _globalComparisonListeners = new LinkedList<ComparisonListener>();
        _localComparisonListeners = new LinkedList<ComparisonListener>();
        
        // Special renderers for the fancy columns
        getColumn(getColumnName(OVERALL_ERROR_COLUMN))
            .setCellRenderer(new OverallErrorRenderer());
        getColumn(getColumnName(GLOBAL_ERROR_BUTTON_COLUMN))
            .setCellRenderer(new ButtonRenderer());
        getColumn(getColumnName(LOCAL_ERROR_BUTTON_COLUMN))
            .setCellRenderer(new ButtonRenderer());
        
        addMouseListener(
            new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Clicks in the sequence or overall error columns are ignored. Only the two
                    // button columns notify listeners.
                    // The user may drag the columns into another order: switch on the model column.
                    int c = convertColumnIndexToModel(columnAtPoint(e.getPoint()));
                    LinkedList<ComparisonListener> listeners;
                    switch (c) {
                    case GLOBAL_ERROR_BUTTON_COLUMN:
                        listeners = _globalComparisonListeners; break;
                    case LOCAL_ERROR_BUTTON_COLUMN:
                        listeners = _localComparisonListeners; break;
                    default:
                        return;
                    }
                    int r = rowAtPoint(e.getPoint());
                    // rowAtPoint returns -1 for a click below the last row.
                    if (r < 0) return;
                    Sequence seq = getSequenceAtRow(r);
                    // This is the pair of sequences which must be compared
                    for (ComparisonListener l : listeners) {
                        l.sequenceSelected(seq);
                    }
                }    
            }
        );
    }
    
    /**
     * Add a global comparison listener. It is called when the
     * user uses the clickable buttons in the global error
     * measure column.
     * @param l The comparison listener.
     */
    public void addGlobalComparisonListener(ComparisonListener l) {
        _globalComparisonListeners.add(l);
    }
    
    /**
     * Add a local comparison listener. It is called when the
     * user uses the clickable buttons in the local error
     * map column.
     * @param l The comparison listener.
     */
    public void addLocalComparisonListener(ComparisonListener l) {
        _localComparisonListeners.add(l);
    }
    
    /**
     * Get the sequence contained in the specified row.
     * @param r The row index
     * @return The corresponding sequence
     */
    public Sequence getSequenceAtRow(int r) {
        // r is a view row, as given by rowAtPoint, and JTable maps it through the sorter to the
        // model row; the column is mapped to the view, as the user may reorder the columns.
        return (Sequence) getValueAt(r, convertColumnIndexToView(SEQUENCE_COLUMN));
    }
    
    /**
     * Change the reference sequence
     * @param newReference The new reference sequence
     * @param extendZ true iff the source dimensions are ignored
     * @param extendT true iff the temporal dimensions are ignored
     */
    public void changeReference(
        Sequence newReference, boolean extendZ, boolean extendT
    ) {
        // Identity comparison. If neither the reference nor the extension flags change, the table
        // is kept as is, with its rows and current sort.
        if (_reference == newReference
        && _extendZ == extendZ
        && _extendT == extendT) return;
        // Apply the change
        _reference = newReference;
        _extendZ = extendZ;
        _extendT = extendT;
        // Comparability depends on the reference and both flags, so every row is rebuilt rather
        // than adjusted.
        _model.setRowCount(0);
        ArrayList<Sequence> sequences
            = Icy.getMainInterface().getSequences();
        for (Sequence seq : sequences)
            registerSequence(seq);
    }

    
    
    private void registerSequenceChangedHandler(Sequence seq) {
        // Guards against a second listener on the same sequence. This can happen when a sequence
        // is seen both by the constructor loop and by an opened event.
        if (_sequenceChangeListeners.containsKey(seq)) return;
        SequenceListener l = new SequenceAdapter() {
             public void sequenceChanged(SequenceEvent sequenceEvent) {
                onSequenceChanged(sequenceEvent.getSequence());
             }
        };
        seq.addListener(l);
        _sequenceChangeListeners.put(seq, l);
    }
    
    /**
     * Only sequences that have an entry in the map are detached. Others are left untouched.
     */
    private void unregisterSequenceChangedHandler(Sequence seq) {
        SequenceListener l = _sequenceChangeListeners.get(seq);
        if (l != null) {
            seq.removeListener(l);
            _sequenceChangeListeners.remove(seq);
        }
    }
    
    /**
     * Three cases follow. A change to the reference rebuilds the whole list. A listed sequence
     * stays and is repainted, or is removed if it no longer qualifies. An unlisted sequence is
     * added if it now qualifies.
     */
    private void onSequenceChanged(Sequence seq) {
        // If the sequence is already in the list, first make
        // sure it still should be there.
        if (seq == _reference) {
            // The reference itself changed: rebuild the list
            // from scratch.
            _model.setRowCount(0);
            ArrayList<Sequence> sequences
                = Icy.getMainInterface().getSequences();
            for (Sequence s : sequences)
                registerSequence(s);
        }
        else if (searchSequence(seq) >= 0) {
            if (shouldBeInTheList(seq)) 
                repaint();
            else 
                unregisterSequence(seq);
        }
        // If it is not here yet, try adding it if it really should be.
        else if (shouldBeInTheList(seq)) 
            registerSequence(seq);
    }
    
    private void registerSequence(Sequence seq) {
        // Rows are unique per sequence. Both guards make repeated calls harmless.
        if (!shouldBeInTheList(seq)) return;
        if (searchSequence(seq) >= 0) return;
        
        // Get the current comparison states
        ComparisonState currentGlobalState =
            _globalComparisonPool.getState(seq);
        ComparisonState currentLocalState =
                _localComparisonPool.getState(seq); 
        // The result is dereferenced only in the READY state. For other states it is not touched.
        ErrorMeasure currentErrorMeasure =
            _globalComparisonPool.getResult(seq);
        
        // Add the sequence
        _model.addRow(
            new Object[] {
                seq,
                (currentGlobalState == ComparisonState.READY) ?
                currentErrorMeasure.errorAll : null,
                currentGlobalState,
                currentLocalState
            }
        );
    }
    
    private void unregisterSequence(Sequence seq) {
        int targetRow = searchSequence(seq);
        if (targetRow >= 0) _model.removeRow(targetRow);
    }
    
    /**
     * Linear scan by identity over model rows. It returns a model index, or -1 when the sequence
     * is not listed.
     */
    private int searchSequence(Sequence seq) {
        int rowCount = _model.getRowCount();
        for (int k = 0; k < rowCount; ++k) {
            if (_model.getValueAt(k, SEQUENCE_COLUMN) == seq)
                return k;
        }
        return -1;
    }
    
    /**
     * The reference never lists itself. Error maps produced by the local pool are kept out too, so
     * computed outputs are not offered as samples.
     */
    private boolean shouldBeInTheList(Sequence seq) {
        if (_reference == null) return false;      
        else if (seq == _reference) return false;
        else if (CompareUtil.areComparable(_reference, seq, _extendZ, _extendT)
            && !LocalComparisonPool.getAllErrorMaps().contains(seq)) return true;
        else return false;
    }


  
    /**
     * The sequence model
     */
    private static class SampleTableModel
        extends DefaultTableModel {

        private static final long serialVersionUID = 1L;
        /**
        * Types of the columns
        */
        private Class<?>[] _columnClass = new Class<?>[] {
            Sequence.class,
            Double.class,
            ComparisonState.class,
            ComparisonState.class
        };
        
        /**
        * Name of the columns
        */
        private String[] _columnName = new String[] {
           "Comparable sequences",
           "Overall error",
           "Error measure",
           "Error map"
        };

        /**
         * Create the table model
         */
        public SampleTableModel() {
            // Add the columns
            for (int k = 0; k < getColumnCount(); ++k)
                addColumn(_columnName[k]);
        }
        
        @Override
        public boolean isCellEditable(int row, int column) { 
            // No cell is editable. Button clicks go through the table mouse listener, not through
            // cell editors.
            return false; 
        }
        
        @Override
        public int getColumnCount() {
            return _columnName.length;
        }
        
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // The Double class on the overall error column lets the row sorter order that column
            // numerically.
            return _columnClass[columnIndex];
        }
        
        @Override
        public String getColumnName(int columnIndex) {
            return _columnName[columnIndex];
        }
    }
    
    /**
     * Cell renderer that displays a button
     */
    private static class ButtonRenderer
        extends JButton
        implements TableCellRenderer {

        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column
        ) {
            // Common color scheme
            if (isSelected) {
                // One button instance paints every cell of its column, so the colors must be set
                // again on each call.
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(UIManager.getColor("Button.background"));
            }
            
            // Text
            ComparisonState state = (ComparisonState) value;
            switch (state) {
            case NOT_WATCHED:
                setText("Disabled"); break;
            case COMPUTING:
                setText("Computing..."); break;
            case READY:
                setText("Enabled"); break;
            default:
                break;
            }
            
            return this;
        }
    }
    
    /**
     * Renderer for the overall error column.
     */
    private static class OverallErrorRenderer
        extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 1L;
        
        @Override
        protected void setValue(Object value) {
            // If the value is null: center the "--" 
            if (value == null) {
                // A null value means the global comparison is not READY for that row.
                super.setValue("--");
                setHorizontalAlignment(SwingConstants.CENTER);
            }
            // Otherwise right align the error measure
            else {
                // Non-null values in this column are always Double, as declared by the model's
                // column class.
                double overallError = (Double) value;
                super.setValue(StringUtil.toString(overallError));
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        }
    }
    
    /**
     * Comparison event listener.
     */
    public interface ComparisonListener {

        /**
         * The sequence should be compared to the current reference.
         * @param seq The sequence to compare
         */
        public void sequenceSelected(Sequence seq);
        
    }
}
