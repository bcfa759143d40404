/*
 * Keeps a fixed-size byte array beside a flag array of the same size. set stores a value and marks
 * its index, so isSyncAt and isSync tell which bytes have been filled since creation.
 */
package th.co.welsaza.module.utils;

/**
 * A cache of chip bytes that knows which bytes were read or written.
 */
public class Buffer {

    private final byte[]    data;
    private final boolean[] sync;

    private Buffer(int size) {
        data = new byte[size];
        sync = new boolean[size];
    }

    public static Buffer newInstance(int size) {
        return new Buffer(size);
    }

    public byte get(int index) {
        return data[index];
    }

    public void set(int index, byte value) {
        data[index] = value;
        sync[index] = true;
    }

    /**
     * Each element is {index, value}.
     */
    public void set(byte[][] index_value) {
        // Indexes go through & 0xff, so a byte such as (byte) 0x90 addresses 144 rather than a
        // negative index.
        for (byte[] pair : index_value) {
            set(pair[0] & 0xff, pair[1]);
        }
    }

    public boolean isSyncAt(int index) {
        return sync[index];
    }

    public boolean isSync() {
        for (boolean synced : sync) {
            if (!synced) {
                return false;
            }
        }
        return true;
    }
}
