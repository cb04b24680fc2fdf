// Stand-in for the Icy platform: only the members this project calls.
package icy.gui.main;

import java.util.EventObject;

/** Event of the main interface, whose source is the sequence concerned. */
public class MainEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /** Create an event. */
    public MainEvent(Object source) {
        super(source);
    }
}
