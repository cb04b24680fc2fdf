package plugins.ylemontag.sequencecomparator;

import icy.sequence.Sequence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Pool of comparisons between sequences and a reference, each computed off the
 * Swing event thread. Its methods are called on the Swing event thread, and the
 * listeners are told every state change there.
 * @param <R> Type of the comparison result
 */
public abstract class ComparisonPool<R> {

    /**
     * Listener of the state changes of the comparisons.
     */
    public interface StateChangeListener {

        /**
         * The state of a comparison changed.
         * @param seq The compared sequence
         * @param state The new state
         * @param result The result when READY, null otherwise
         */
        public void stateChanged(Sequence seq, ComparisonState state, Object result);
    }

    private LinkedList<StateChangeListener> _listeners = new LinkedList<StateChangeListener>();

    /**
     * Computation of every watched sequence, kept once done
     */
    private HashMap<Sequence, SwingWorker<R, Void>> _workers
        = new HashMap<Sequence, SwingWorker<R, Void>>();

    /**
     * Results of the READY comparisons
     */
    private HashMap<Sequence, R> _results = new HashMap<Sequence, R>();

    private Sequence _reference;

    private boolean _extendZ = false;

    private boolean _extendT = false;

    /**
     * Add a state change listener.
     * @param l The listener
     */
    public void addStateChangeListener(StateChangeListener l) {
        _listeners.add(l);
    }

    /**
     * Get the state of the comparison of a sequence.
     * @param seq The sequence
     * @return Its state, NOT_WATCHED if it is not compared
     */
    public ComparisonState getState(Sequence seq) {
        if (_results.containsKey(seq)) return ComparisonState.READY;
        if (_workers.containsKey(seq)) return ComparisonState.COMPUTING;
        return ComparisonState.NOT_WATCHED;
    }

    /**
     * Get the result of the comparison of a sequence.
     * @param seq The sequence
     * @return The result when READY, null otherwise
     */
    public R getResult(Sequence seq) {
        return _results.get(seq);
    }

    /**
     * Change the reference, dropping every comparison.
     * @param reference The new reference sequence
     * @param extendZ true iff the source dimensions are extended
     * @param extendT true iff the temporal dimensions are extended
     */
    public void setReference(Sequence reference, boolean extendZ, boolean extendT) {
        for (Sequence seq : new ArrayList<Sequence>(_workers.keySet()))
            setWatched(seq, false);
        _reference = reference;
        _extendZ = extendZ;
        _extendT = extendT;
    }

    /**
     * Start or drop the comparison of a sequence with the reference.
     * @param seq The sequence
     * @param watched true to start comparing, false to drop the comparison
     */
    public void setWatched(final Sequence seq, boolean watched) {
        if (watched == _workers.containsKey(seq)) return;
        if (!watched) {
            _workers.remove(seq).cancel(false);
            _results.remove(seq);
            fireStateChanged(seq, ComparisonState.NOT_WATCHED, null);
            return;
        }
        final Sequence reference = _reference;
        final boolean extendZ = _extendZ;
        final boolean extendT = _extendT;
        SwingWorker<R, Void> worker = new SwingWorker<R, Void>() {
            @Override
            protected R doInBackground() {
                return compute(reference, seq, extendZ, extendT);
            }

            @Override
            protected void done() {
                // A dropped comparison throws its late result away
                if (_workers.get(seq) != this) return;
                R result;
                try {
                    result = get();
                } catch (InterruptedException | ExecutionException e) {
                    setWatched(seq, false);
                    throw new RuntimeException(e);
                }
                _results.put(seq, result);
                fireStateChanged(seq, ComparisonState.READY, result);
            }
        };
        _workers.put(seq, worker);
        fireStateChanged(seq, ComparisonState.COMPUTING, null);
        worker.execute();
    }

    /**
     * Compare a sequence with the reference. Called off the Swing event thread.
     * @return The result
     */
    protected abstract R compute(
        Sequence reference, Sequence seq, boolean extendZ, boolean extendT
    );

    private void fireStateChanged(Sequence seq, ComparisonState state, Object result) {
        for (StateChangeListener l : _listeners)
            l.stateChanged(seq, state, result);
    }
}
