// Stand-in for the Icy platform: only the members this project calls.
package icy.sequence;

/** Listener of sequence changes. */
public interface SequenceListener {

    /** The sequence changed. */
    public void sequenceChanged(SequenceEvent sequenceEvent);
}
