// Stand-in for the Icy platform: only the members this project calls.
package icy.gui.main;

import icy.sequence.Sequence;

import java.util.ArrayList;
import java.util.LinkedList;

/** Holds the open sequences and tells its listeners when one is opened or closed. */
public class MainInterface {

    private ArrayList<Sequence> _sequences = new ArrayList<Sequence>();

    private LinkedList<MainListener> _listeners = new LinkedList<MainListener>();

    /** Add a listener. */
    public void addListener(MainListener l) {
        _listeners.add(l);
    }

    /** Get a copy of the list of open sequences. */
    public ArrayList<Sequence> getSequences() {
        return new ArrayList<Sequence>(_sequences);
    }

    /** Open a sequence. */
    public void addSequence(Sequence seq) {
        _sequences.add(seq);
        for (MainListener l : _listeners)
            l.sequenceOpened(new MainEvent(seq));
    }

    /** Close a sequence. */
    public void closeSequence(Sequence seq) {
        _sequences.remove(seq);
        for (MainListener l : _listeners)
            l.sequenceClosed(new MainEvent(seq));
    }
}
