// Stand-in for the Icy platform: only the members this project calls.
package icy.util;

/** String helpers. */
public class StringUtil {

    /** Convert a double to a string. */
    public static String toString(double value) {
        return Double.toString(value);
    }
}
