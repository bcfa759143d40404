/*
 * Robolectric tests that tap a stub SIC chip on a plain Activity, then check what Sic43s1 and its
 * UserConfiguration write into the stub's page memory. Each test runs against a fresh stub whose
 * pages and recorded frames start empty. The setup taps first, then reads the configuration pages,
 * and the tests that follow read the stub's pages and frame log directly.
 */
package th.co.welsaza.module.nfc.sic43s1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.SicTag;

@RunWith(RobolectricTestRunner.class)
public class Sic43s1Test {

    /**
     * Built and fully set up by Robolectric so that onNewIntent receives a live Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A seven-byte UID that starts with 0x39, which the UID check must accept.
     */
    private final SicTag tag = new SicTag(new byte[] {0x39, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66});
    private final Sic43s1 sic = Sic43s1.getInstance();
    private UserConfiguration config;

    @Before
    public void tap() {
        // The tag reaches Sic43s1 the way Android delivers it: as EXTRA_TAG on a tech-discovered
        // intent.
        sic.onNewIntent(activity, tag.intent());
        config = sic.config();
        // Both reads come before any setter, because the setter test expects each setter to leave
        // the other bytes of its page unchanged.
        config.read(UserConfiguration.PAGE_CONFIG_0);
        config.read(UserConfiguration.PAGE_CONFIG_4);
    }

    @Test
    public void recognisesTheChipByTheBaseUidRule() {
        assertTrue(sic.checkedUid());
        // A first byte of 0x38 is rejected even with a UID length that is otherwise accepted.
        sic.onNewIntent(activity, new SicTag(new byte[] {0x38, 0x11, 0x22, 0x33}).intent());
        assertFalse(sic.checkedUid());
        // A first byte of 0x39 with only three UID bytes is also rejected, so the check covers the
        // length as well.
        sic.onNewIntent(activity, new SicTag(new byte[] {0x39, 0x11, 0x22}).intent());
        assertFalse(sic.checkedUid());
    }

    @Test
    public void eachSettingChangesOnlyItsOwnBitsOfItsPage() {
        config.setSecureMemory((byte) 0x40);
        config.setUdataLock(true);
        config.setConfigLock(true);
        config.setTimeStampLock(true);
        config.setKeyLock(true);
        config.setConfigLock(false);
        config.setFunctionConfig((byte) 0x03);
        config.setSleepEnable();
        // Sleep adds bit 0x08 to the function byte 0x03, giving 0x0B; disabling it again restores
        // the 0x03 that the page check expects.
        assertEquals(0x0B, tag.pages[0xDA][1]);
        config.setSleepDisable();
        config.setRfDetectEnable();
        config.setRfDetectOpenDrain(false);
        config.setTamperDetectEnable();
        config.setTamperControlSac((byte) 0xC0);
        config.setTamperUpdateEnable(true);
        config.setSacDisable(true);
        // SAC disable sets bit 0x01 on top of the tamper control byte 0xC2, giving 0xC3; clearing
        // it restores 0xC2.
        assertEquals((byte) 0xC3, tag.pages[0xDA][3]);
        config.setSacDisable(false);
        config.setATQA((byte) 0x44, (byte) 0x00);
        config.setSAK((byte) 0x20, (byte) 0x01);
        config.setMirrorPointerUid((byte) 0x04, (byte) 0x01);
        config.setMirrorPointerTamper((byte) 0x05, (byte) 0x02);
        config.setMirrorPointerTimestamp((byte) 0x06, (byte) 0x03);
        config.setMirrorPointerSac((byte) 0x07, (byte) 0x00);
        config.setTamperPattern((byte) 0x5A, (byte) 0xA5);

        assertArrayEquals(new byte[] {0, 0, 0, 0x40}, tag.pages[0xD9]);
        assertArrayEquals(new byte[] {(byte) 0xB0, 0x03, 0x04, (byte) 0xC2}, tag.pages[0xDA]);
        assertArrayEquals(new byte[] {0x44, 0x00, 0x20, 0x01}, tag.pages[0xDB]);
        assertArrayEquals(new byte[] {0x04, 0x01, 0x05, 0x02}, tag.pages[0xDC]);
        assertArrayEquals(new byte[] {0x06, 0x03, 0x07, 0x00}, tag.pages[0xDD]);
        assertArrayEquals(new byte[] {0x5A, (byte) 0xA5, 0, 0}, tag.pages[0xDE]);
    }

    @Test
    public void writesTimeStampsReservedPagesAndKeys() {
        assertTrue(config.setTimeStamp1(new byte[] {1, 1, 1, 1}));
        assertTrue(config.setTimeStamp2(new byte[] {2, 2, 2, 2}));
        assertTrue(config.setRsv1(new byte[] {3, 3, 3, 3}));
        assertTrue(config.setRsv2(new byte[] {4, 4, 4, 4}));
        byte[][] keys = new byte[3][16];
        for (int i = 0; i < 48; i++) {
            keys[i / 16][i % 16] = (byte) i;
        }
        assertTrue(config.setKey1(keys[0]));
        assertTrue(config.setKey2(keys[1]));
        assertTrue(config.setKeyConfig(keys[2]));

        // Time stamp 1, time stamp 2, reserved 1 and reserved 2 fill pages 0xE0 to 0xE3 in that
        // order, each page holding its own value.
        for (int page = 0; page < 4; page++) {
            assertArrayEquals(new byte[] {(byte) (page + 1), (byte) (page + 1), (byte) (page + 1), (byte) (page + 1)}, tag.pages[0xE0 + page]);
        }
        for (int i = 0; i < 48; i++) {
            // The 48 key bytes fill pages 0xE4 to 0xEF at four bytes a page; for example, byte 17
            // is at page 0xE8, index 1.
            assertEquals(i, tag.pages[0xE4 + i / 4][i % 4]);
        }
    }

    @Test
    public void refusesDataOfTheWrongLengthWithoutSendingIt() {
        int frames = tag.frames.size();
        assertFalse(config.setTimeStamp1(new byte[3]));
        assertFalse(config.setTimeStamp2(null));
        assertFalse(config.setRsv1(new byte[5]));
        assertFalse(config.setRsv2(new byte[0]));
        assertFalse(config.setKey1(new byte[15]));
        assertFalse(config.setKey2(new byte[17]));
        assertFalse(config.setKeyConfig(null));
        // The stub logs every transceive, so an unchanged count shows that no rejected input,
        // including null, reached the tag.
        assertEquals(frames, tag.frames.size());
    }
}
