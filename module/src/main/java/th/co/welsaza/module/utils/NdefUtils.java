/*
 * Lazily creates one shared NdefUtils on the first getInstance call and returns that same object
 * on later calls.
 */
package th.co.welsaza.module.utils;

public class NdefUtils {

    private static NdefUtils instance;

    public static NdefUtils getInstance() {
        if (instance == null) {
            instance = new NdefUtils();
        }
        return instance;
    }
}
