// Stand-in for the Icy platform: only the members this project calls.
package icy.gui.main;

/** Main listener that does nothing. */
public class MainAdapter implements MainListener {

    @Override
    public void sequenceOpened(MainEvent event) {}

    @Override
    public void sequenceClosed(MainEvent event) {}
}
