package th.co.welsaza.module.utils;

import java.util.Arrays;

/**
 * Builds command packages: a one-byte header followed by data.
 */
public class PackageUtils {

    private static PackageUtils instance;

    public static PackageUtils getInstance() {
        if (instance == null) {
            instance = new PackageUtils();
        }
        return instance;
    }

    /**
     * The arrays joined in order.
     */
    public byte[] concat(byte[]... arrays) {
        int length = 0;
        for (byte[] array : arrays) {
            length += array.length;
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * True when cmd is not null and holds cmdMinSize to cmdMaxSize bytes.
     */
    public boolean checkArraySize(byte[] cmd, int cmdMinSize, int cmdMaxSize) {
        return cmd != null && cmd.length >= cmdMinSize && cmd.length <= cmdMaxSize;
    }

    /**
     * data cut into pieces of maxSize bytes; the last piece holds what is left.
     */
    public byte[][] chunkSplit(byte[] data, int maxSize) {
        byte[][] chunks = new byte[(data.length + maxSize - 1) / maxSize][];
        for (int i = 0; i < chunks.length; i++) {
            chunks[i] = Arrays.copyOfRange(data, i * maxSize, Math.min(data.length, (i + 1) * maxSize));
        }
        return chunks;
    }

    /**
     * cmd followed by the first maxSize bytes of data at most.
     */
    public byte[] getPackageLimited(byte cmd, byte[] data, int maxSize) {
        return concat(new byte[] {cmd}, Arrays.copyOf(data, Math.min(data.length, maxSize)));
    }

    /**
     * The data joined and cut into frames, each cmd followed by at most maxSize bytes.
     */
    public byte[][] getPackageSplit(byte cmd, byte[][] data, int maxSize) {
        return getPackageSplit(cmd, cmd, data, maxSize);
    }

    /**
     * As getPackageSplit, with lastCmd as the header of the last frame.
     */
    public byte[][] getPackageSplit(byte cmd, byte lastCmd, byte[][] data, int maxSize) {
        byte[][] chunks = chunkSplit(concat(data), maxSize);
        for (int i = 0; i < chunks.length; i++) {
            chunks[i] = getPackageLimited(i == chunks.length - 1 ? lastCmd : cmd, chunks[i], maxSize);
        }
        return chunks;
    }
}
