// Stand-in for the Icy platform: only the members this project calls.
package icy.main;

import icy.gui.main.MainInterface;

/** Entry point of the platform. */
public class Icy {

    private static final MainInterface _mainInterface = new MainInterface();

    /** Get the shared main interface. */
    public static MainInterface getMainInterface() {
        return _mainInterface;
    }
}
