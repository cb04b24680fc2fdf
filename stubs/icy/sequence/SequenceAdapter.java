// Stand-in for the Icy platform: only the members this project calls.
package icy.sequence;

/** Sequence listener that does nothing. */
public class SequenceAdapter implements SequenceListener {

    @Override
    public void sequenceChanged(SequenceEvent sequenceEvent) {}
}
