// Stand-in for the Icy platform: only the members this project calls.
package icy.sequence;

/** Event telling a change to a sequence. */
public class SequenceEvent {

    private Sequence _sequence;

    /** Create an event. */
    public SequenceEvent(Sequence sequence) {
        _sequence = sequence;
    }

    /** Get the sequence that changed. */
    public Sequence getSequence() {
        return _sequence;
    }
}
