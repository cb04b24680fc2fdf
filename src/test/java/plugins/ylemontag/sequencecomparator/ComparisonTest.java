/*
 * Tests the two comparison pools, the sample table and the shared main interface together, using
 * small one-row sequences built in code. Pool calls run on the Swing event thread through
 * invokeAndWait. Results are awaited by polling the pool state while flushing that thread. The
 * table is read through its model, its cell renderers and synthetic mouse clicks. Sequences are
 * closed after each test because the main interface is static.
 */
package plugins.ylemontag.sequencecomparator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static plugins.ylemontag.sequencecomparator.CompareUtil.areComparable;

import icy.image.IcyBufferedImage;
import icy.main.Icy;
import icy.sequence.Sequence;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import plugins.ylemontag.sequencecomparator.gui.SampleSequenceComponent;
import plugins.ylemontag.sequencecomparator.gui.SampleSequenceComponent.ComparisonListener;

/**
 * Pools, component and sequences joined as a caller and the platform join them.
 */
public class ComparisonTest {

    private GlobalComparisonPool _global = new GlobalComparisonPool();

    private LocalComparisonPool _local = new LocalComparisonPool();

    /**
     * The main interface is a static singleton, so sequences left open would show up in the lists
     * of later tests.
     */
    @After
    public void closeAll() {
        for (Sequence seq : Icy.getMainInterface().getSequences())
            Icy.getMainInterface().closeSequence(seq);
    }

    @Test
    public void globalComparisonFillsTheOverallErrorCell() throws Exception {
        // Two planes along z against one, repeated: squared errors 4, 0, 9, 4
        Sequence ref = open(sequence("ref", 2, 2, 1, 1, 1, 2, 0, 0));
        final Sequence sample = open(sequence("sample", 2, 1, 1, 1, 3, 2));
        final SampleSequenceComponent table = component(ref, true);
        onEdt(new Runnable() {
            @Override
            public void run() {
                _global.setWatched(sample, true);
                // This check runs in the same event-thread task as setWatched, so the worker's
                // done step cannot have run yet and the cell must still show the computing text.
                assertEquals("Computing...", text(table, 0, 2));
            }
        });
        awaitReady(_global, sample);
        // The mean of 4, 0, 9 and 4 over four voxels is 17 / 4 = 4.25.
        assertEquals(4.25, (Double) table.getValueAt(0, 1), 1e-12);
        assertEquals("Enabled", text(table, 0, 2));
        assertEquals("Disabled", text(table, 0, 3));
        onEdt(new Runnable() {
            @Override
            public void run() {
                _global.setWatched(sample, false);
            }
        });
        // setWatched(false) fires NOT_WATCHED inside the call, so the cell is checked with no
        // wait.
        assertNull(table.getValueAt(0, 1));
        assertEquals("--", text(table, 0, 1));
        assertEquals("Disabled", text(table, 0, 2));
    }

    @Test
    public void localComparisonMakesAnErrorMapKeptOutOfTheList() throws Exception {
        Sequence ref = open(sequence("ref", 2, 1, 1, 1, 1, 2));
        final Sequence sample = open(sequence("sample", 2, 1, 1, 1, 3, 5));
        SampleSequenceComponent table = component(ref, false);
        onEdt(new Runnable() {
            @Override
            public void run() {
                _local.setWatched(sample, true);
            }
        });
        awaitReady(_local, sample);
        Sequence map = _local.getResult(sample);
        // 4 is (1 - 3) squared at x = 0, and 9 is (2 - 5) squared at x = 1.
        assertEquals(4, map.getData(0, 0, 0, 0, 0), 0);
        assertEquals(9, map.getData(0, 0, 0, 0, 1), 0);
        assertEquals("Enabled", text(table, 0, 3));
        assertTrue(LocalComparisonPool.getAllErrorMaps().contains(map));
        // The map has the reference's sizes and would pass the comparability rule, so its staying
        // out of the list shows that error maps are excluded.
        open(map);
        assertEquals(Arrays.asList("sample"), rows(table));
    }

    @Test
    public void comparabilityRule() {
        // Sizes are given as width, z, t and channels. X, Y and C must match whatever the flags
        // are, while z or t may differ only when one side is 1 and its flag is set.
        Sequence ref = sequence("ref", 2, 1, 1, 1);
        assertTrue(areComparable(ref, sequence("same", 2, 1, 1, 1), false, false));
        assertFalse(areComparable(ref, sequence("wider", 3, 1, 1, 1), true, true));
        Sequence taller = new Sequence("taller", new BufferedImage(2, 2, BufferedImage.TYPE_BYTE_GRAY));
        assertFalse(areComparable(ref, taller, true, true));
        assertFalse(areComparable(ref, sequence("channels", 2, 1, 1, 2), true, true));
        Sequence deep = sequence("deep", 2, 2, 1, 1);
        assertFalse(areComparable(ref, deep, false, true));
        assertTrue(areComparable(ref, deep, true, false));
        assertTrue(areComparable(deep, ref, true, false));
        assertFalse(areComparable(deep, sequence("deeper", 2, 3, 1, 1), true, true));
        Sequence longer = sequence("longer", 2, 1, 2, 1);
        assertFalse(areComparable(ref, longer, true, false));
        assertTrue(areComparable(longer, ref, false, true));
    }

    @Test
    public void setReferenceDropsEveryComparison() throws Exception {
        final Sequence ref = sequence("ref", 1, 1, 1, 1);
        final Sequence sample = sequence("sample", 1, 1, 1, 1, 1);
        onEdt(new Runnable() {
            @Override
            public void run() {
                _global.setReference(ref, false, false);
                _global.setWatched(sample, true);
            }
        });
        awaitReady(_global, sample);
        onEdt(new Runnable() {
            @Override
            public void run() {
                // Comparing the reference with itself is still COMPUTING when setReference runs,
                // so both a READY and a COMPUTING comparison get dropped.
                _global.setWatched(ref, true);
                _global.setReference(sample, false, false);
            }
        });
        assertEquals(ComparisonState.NOT_WATCHED, _global.getState(sample));
        assertNull(_global.getResult(sample));
        assertEquals(ComparisonState.NOT_WATCHED, _global.getState(ref));
    }

    @Test
    public void listsTheComparableSequences() {
        // b is 3 wide against the reference's 2, and the reference is not listed itself, so only a
        // appears at first.
        Sequence ref = open(sequence("ref", 2, 1, 1, 1));
        Sequence a = open(sequence("a", 2, 1, 1, 1));
        Sequence b = open(sequence("b", 3, 1, 1, 1));
        SampleSequenceComponent table = component(ref, false);
        assertEquals(Arrays.asList("a"), rows(table));
        open(sequence("c", 2, 1, 1, 1));
        Icy.getMainInterface().closeSequence(a);
        assertEquals(Arrays.asList("c"), rows(table));
        // New dimensions bring b in, then take it out
        b.setImage(0, 0, new IcyBufferedImage(2, 1, new Object[] {new double[2]}));
        // A 2-wide plane at (0, 0) makes b comparable, and b is appended after c rather than
        // sorted by name.
        assertEquals(Arrays.asList("c", "b"), rows(table));
        b.setImage(0, 1, new IcyBufferedImage(2, 1, new Object[] {new double[2]}));
        assertEquals(Arrays.asList("c"), rows(table));
        // The reference gets two planes along z: the list is rebuilt
        ref.setImage(0, 1, new IcyBufferedImage(2, 1, new Object[] {new double[2]}));
        // With z = 2, the reference now matches only b, which also has two planes; c has one plane
        // and extendZ is false.
        assertEquals(Arrays.asList("b"), rows(table));
    }

    @Test
    public void clicksReachTheMatchingListenersInSortedRows() throws Exception {
        Sequence ref = open(sequence("ref", 2, 1, 1, 1));
        // Against the zero reference, b gives (16 + 4) / 2 = 10 and a gives (9 + 9) / 2 = 9.
        final Sequence b = open(sequence("b", 2, 1, 1, 1, 4, 2));
        final Sequence a = open(sequence("a", 2, 1, 1, 1, 3, 3));
        SampleSequenceComponent table = component(ref, false);
        List<String> clicks = new ArrayList<String>();
        table.addGlobalComparisonListener(record("global", clicks));
        table.addLocalComparisonListener(record("local", clicks));
        onEdt(new Runnable() {
            @Override
            public void run() {
                _global.setWatched(b, true);
                _global.setWatched(a, true);
            }
        });
        awaitReady(_global, b);
        awaitReady(_global, a);
        // Overall errors 10 and 9: numerically a comes first, as text b does
        table.getRowSorter().toggleSortOrder(1);
        // After sorting, view row 0 is a and row 1 is b; column 2 holds the global toggle and
        // column 3 the local one.
        click(table, 0, 2);
        click(table, 1, 3);
        // The sequence and error columns reach no listener, and neither does row 2, which lies
        // below the last row.
        click(table, 0, 0);
        click(table, 0, 1);
        click(table, 2, 2);
        assertEquals(Arrays.asList("global a", "local b"), clicks);
        // Sequence column dragged to the end: clicks follow the columns
        table.moveColumn(0, 3);
        // After the move, view column 1 is the global toggle and column 3 is the sequence column.
        click(table, 0, 1);
        click(table, 1, 3);
        assertEquals(Arrays.asList("global a", "local b", "global a"), clicks);
    }

    /**
     * One-row sequence; values fill the planes in (t, z, c) order, zeros after them.
     */
    private static Sequence sequence(
        String name, int width, int sizeZ, int sizeT, int sizeC, double... values
    ) {
        // k runs across every plane, so later planes take whatever values are left and stay zero
        // once they run out, since a new double array starts at zero.
        Sequence seq = new Sequence(name);
        int k = 0;
        for (int t = 0; t < sizeT; ++t) {
            for (int z = 0; z < sizeZ; ++z) {
                Object[] data = new Object[sizeC];
                for (int c = 0; c < sizeC; ++c) {
                    double[] plane = new double[width];
                    for (int x = 0; x < width && k < values.length; ++x)
                        plane[x] = values[k++];
                    data[c] = plane;
                }
                seq.setImage(t, z, new IcyBufferedImage(width, 1, data));
            }
        }
        return seq;
    }

    private static Sequence open(Sequence seq) {
        Icy.getMainInterface().addSequence(seq);
        return seq;
    }

    private SampleSequenceComponent component(Sequence reference, boolean extendZ) {
        _global.setReference(reference, extendZ, false);
        _local.setReference(reference, extendZ, false);
        SampleSequenceComponent table = new SampleSequenceComponent(_global, _local);
        table.changeReference(reference, extendZ, false);
        return table;
    }

    private static void onEdt(Runnable r) throws Exception {
        // invokeAndWait blocks until the task has run on the event thread, where the pools expect
        // their calls, and rethrows a failed assertion wrapped in InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }

    private static void awaitReady(ComparisonPool<?> pool, Sequence seq) throws Exception {
        // Polls for at most 1000 rounds of 10 ms; the empty event-thread task lets a queued done
        // step run before the next check.
        for (int k = 0; k < 1000 && pool.getState(seq) != ComparisonState.READY; ++k) {
            Thread.sleep(10);
            onEdt(new Runnable() { @Override public void run() {} });
        }
        assertEquals(ComparisonState.READY, pool.getState(seq));
    }

    /** Names of the listed sequences, in model order */
    private static List<String> rows(SampleSequenceComponent table) {
        ArrayList<String> names = new ArrayList<String>();
        for (int r = 0; r < table.getModel().getRowCount(); ++r)
            names.add(table.getModel().getValueAt(r, 0).toString());
        return names;
    }

    /** Text that the cell's renderer paints */
    private static String text(SampleSequenceComponent table, int row, int column) {
        // prepareRenderer returns the component the cell would be painted with, which here is
        // either a button or a label.
        Component c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
        return c instanceof JButton ? ((JButton) c).getText() : ((JLabel) c).getText();
    }

    private static ComparisonListener record(final String kind, final List<String> clicks) {
        return new ComparisonListener() {
            @Override
            public void sequenceSelected(Sequence seq) {
                clicks.add(kind + " " + seq.getName());
            }
        };
    }

    private static void click(SampleSequenceComponent table, int row, int column) {
        // Every row shares a column's x, so row 0's rectangle gives it; y comes from the row
        // height, so a row past the last can be clicked too.
        int x = table.getCellRect(0, column, true).x + 1;
        int y = row * table.getRowHeight() + 1;
        table.dispatchEvent(
            new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false)
        );
    }
}
