/*
 * Checks how command packages are built from a header byte and data cut to a maximum size,
 * together with checkArraySize bounds and the flag names of this module's Flag.
 */
package th.co.welsaza.module.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import th.co.welsaza.module.nfc.Flag;

public class ToolsTest {

    private static final byte B1 = (byte) 0xB1, B3 = (byte) 0xB3;

    @Test
    public void buildsCommandPackages() {
        // Five bytes in 2-byte chunks make (5 + 2 - 1) / 2 = 3 chunks, and the last holds the one
        // byte left.
        assertArrayEquals(new byte[][] {{1, 2}, {3, 4}, {5}}, Tools.chunkSplit(new byte[] {1, 2, 3, 4, 5}, 2));
        // The data after the header is cut to maxSize, so byte 3 is dropped.
        assertArrayEquals(new byte[] {B1, 1, 2}, Tools.getPackageLimited(B1, new byte[] {1, 2, 3}, 2));
        assertArrayEquals(new byte[][] {{B1, 1, 2}, {B1, 3}}, Tools.getPackageSplit(B1, new byte[][] {{1, 2}, {3}}, 2));
        // {1} and {2, 3} are joined to {1, 2, 3} before splitting, so frames do not follow the
        // input arrays, and only the last frame gets B3.
        assertArrayEquals(new byte[][] {{B1, 1, 2}, {B3, 3}}, Tools.getPackageSplit(B1, B3, new byte[][] {{1}, {2, 3}}, 2));
        // A single frame is also the last one, so it takes lastCmd.
        assertArrayEquals(new byte[][] {{B3, 1}}, Tools.getPackageSplit(B1, B3, new byte[][] {{1}}, 2));
        assertArrayEquals(new byte[] {1, 2, 3}, PackageUtils.getInstance().concat(new byte[] {1}, new byte[0], new byte[] {2, 3}));
    }

    @Test
    public void checksArraySizes() {
        assertTrue(Tools.checkArraySize(new byte[2], 2, 3));
        assertTrue(Tools.checkArraySize(new byte[3], 2, 3));
        assertFalse(Tools.checkArraySize(new byte[1], 2, 3));
        assertFalse(Tools.checkArraySize(new byte[4], 2, 3));
        // null fails even when the minimum size is 0.
        assertFalse(Tools.checkArraySize(null, 0, 3));
    }

    @Test
    public void namesOnlyTheAckFlag() {
        assertEquals("B_ACK", new Flag().getName(Flag.B_ACK));
        // This Flag names B_ACK only and gives "NULL" for B_NAK, unlike the sic4310 Flag in
        // FlagTest, which gives "".
        assertEquals("NULL", new Flag().getName(Flag.B_NAK));
    }
}
