// Stand-in for the Icy platform: only the members this project calls.
package icy.gui.main;

/** Listener of sequence opening and closing. */
public interface MainListener {

    /** A sequence was opened. */
    public void sequenceOpened(MainEvent event);

    /** A sequence was closed. */
    public void sequenceClosed(MainEvent event);
}
