/*
 * Deprecated static facade that forwards each call, with its arguments unchanged, to the matching
 * method of the PackageUtils singleton, so results and failures are exactly those of PackageUtils.
 */
package th.co.welsaza.module.utils;

@Deprecated
public class Tools {

    /**
     * The private constructor blocks instantiation, so the class is used only through its static
     * methods.
     */
    private Tools() {
    }

    public static boolean checkArraySize(byte[] cmd, int cmdMinSize, int cmdMaxSize) {
        return PackageUtils.getInstance().checkArraySize(cmd, cmdMinSize, cmdMaxSize);
    }

    public static byte[][] chunkSplit(byte[] data, int maxSize) {
        return PackageUtils.getInstance().chunkSplit(data, maxSize);
    }

    public static byte[] getPackageLimited(byte cmd, byte[] data, int maxSize) {
        return PackageUtils.getInstance().getPackageLimited(cmd, data, maxSize);
    }

    public static byte[][] getPackageSplit(byte cmd, byte[][] data, int maxSize) {
        return PackageUtils.getInstance().getPackageSplit(cmd, data, maxSize);
    }

    public static byte[][] getPackageSplit(byte cmd, byte lastCmd, byte[][] data, int maxSize) {
        return PackageUtils.getInstance().getPackageSplit(cmd, lastCmd, data, maxSize);
    }
}
