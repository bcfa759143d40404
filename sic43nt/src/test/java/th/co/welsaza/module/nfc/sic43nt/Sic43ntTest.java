/*
 * Taps a Sic43nt onto a SicTag before each test and exercises the UID check and NDEF writes
 * through Ndef and page by page. It also covers the tamper read, the UserConfiguration settings
 * and the password, key and initial vector pages. Each tap replaces the tag, fetches the config
 * helper again and reads PAGE_CONFIGURATION_0 before the test works on it.
 */
package th.co.welsaza.module.nfc.sic43nt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.SicTag;

@RunWith(RobolectricTestRunner.class)
public class Sic43ntTest {

    /**
     * Differs from the sic4310 UID in its second byte.
     */
    private static final byte[] UID = {0x39, 0x49, 0x10, 0x20, 0x30, 0x40, 0x50};
    private static final NdefRecord OLD = NdefRecord.createUri("https://example.com/old");
    private static final NdefRecord NEW = NdefRecord.createMime("text/plain", "Hello, tag".getBytes());

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Sic43nt sic = Sic43nt.getInstance();
    private SicTag tag;
    private UserConfiguration config;

    @Before
    public void tap() {
        sic.setAutoDisconnect(true);
        // As refusesAnNdefRecordOnAReadOnlyTagOrTooBig shows, the third argument is the space in
        // bytes for a message and the fourth whether the tag can be written.
        tap(new SicTag(UID, new NdefMessage(OLD), 64, true));
    }

    private void tap(SicTag tag) {
        this.tag = tag;
        sic.onNewIntent(activity, tag.intent());
        config = sic.config();
        config.read(UserConfiguration.PAGE_CONFIGURATION_0);
    }

    @Test
    public void recognisesTheChipByItsUid() {
        assertTrue(sic.checkedUid());
        // A first byte of 0x05 and a four-byte UID are both accepted. A second byte of 0x48 or a
        // three-byte UID is rejected.
        tap(new SicTag(new byte[] {0x05, 0x49, 0x10, 0x20}));
        assertTrue(sic.checkedUid());
        tap(new SicTag(new byte[] {0x39, 0x48, 0x10, 0x20}));
        assertFalse(sic.checkedUid());
        tap(new SicTag(new byte[] {0x39, 0x49, 0x10}));
        assertFalse(sic.checkedUid());
    }

    @Test
    public void writesAnNdefRecordThroughNdef() {
        assertArrayEquals(new NdefRecord[] {OLD}, sic.readNdefRecord());
        assertTrue(sic.write(NEW));
        // The tag now holds a message of the new record alone.
        assertEquals(new NdefMessage(NEW), tag.message);
    }

    @Test
    public void refusesAnNdefRecordOnAReadOnlyTagOrTooBig() {
        tap(new SicTag(UID, new NdefMessage(OLD), 64, false));
        assertFalse(sic.write(NEW));
        // Space one byte short of the message is enough to refuse, and the old message stays on
        // the tag.
        tap(new SicTag(UID, new NdefMessage(OLD), new NdefMessage(NEW).getByteArrayLength() - 1, true));
        assertFalse(sic.write(NEW));
        assertEquals(new NdefMessage(OLD), tag.message);
    }

    @Test
    public void writesAnNdefRecordPageByPageFromPage4() {
        assertPagesFromPage4();
    }

    @Test
    public void writesPageByPageAfterAnExchangeWithAutoDisconnectOff() {
        sic.setAutoDisconnect(false);
        // Auto disconnect is off and readTamper runs first, so the connection is already open and
        // each page then costs exactly one frame.
        tag.tamper = new byte[] {0x43, 0x4F};
        sic.readTamper();
        int frames = tag.frames.size();
        int pages = assertPagesFromPage4();
        assertEquals(frames + pages, tag.frames.size());
        assertArrayEquals(new byte[] {0x43, 0x4F}, sic.readTamper());
    }

    private int assertPagesFromPage4() {
        byte[] message = new NdefMessage(NEW).toByteArray();
        // The expected bytes are 0x03, the message length, the message, and 0xFE, followed by
        // zeros. Only whole pages are compared. For a 20-byte message the array is 26 bytes, so 6
        // pages (24 bytes) are checked, which still covers 0xFE at index 22.
        byte[] tlv = new byte[2 + message.length + 4];
        tlv[0] = 0x03;
        tlv[1] = (byte) message.length;
        System.arraycopy(message, 0, tlv, 2, message.length);
        tlv[2 + message.length] = (byte) 0xFE;

        // Pages are 4 bytes each and the writing starts at page 4. The exchange timeout ends up at
        // 3000.
        assertTrue(sic.directlyWrite(NEW));
        for (int i = 0; i < tlv.length / 4; i++) {
            assertArrayEquals(Arrays.copyOfRange(tlv, i * 4, i * 4 + 4), tag.pages[4 + i]);
        }
        assertEquals(3000, tag.timeout);
        return tlv.length / 4;
    }

    @Test
    public void readsTheTamperState() {
        tag.tamper = new byte[] {0x43, 0x4F};
        assertArrayEquals(new byte[] {0x43, 0x4F}, sic.readTamper());
    }

    @Test
    public void eachSettingChangesOnlyItsOwnBitsOfItsPage() {
        // The values land in different bytes: 0x55 in byte 1 of page 0x29 and 0x66 in byte 1 of
        // page 0x2A. 0x10 goes to byte 2 and 0x08 to byte 3 of page 0x29.
        config.setFieldDetectPinTriggerEvent(UserConfiguration.FDT__Select);
        config.setDynamicPointer((byte) 0x10, (byte) 2);
        config.setTdata((byte) 0x55, (byte) 0x66);
        config.setPageProtection((byte) 0x08);
        config.setTamperingDetectionMode();
        config.setSleepMode();
        assertArrayEquals(new byte[] {0x2A, 0x55, 0x10, 0x08}, tag.pages[0x29]);
        config.setAuthenLimitation(UserConfiguration.AUTHLIM__Limit_5);
        config.setConfigLocked(true);
        config.setReadAccessingProtection(true);
        config.setAutoProgramTamperEnabled(true);
        config.setTamperCheckingWhenPowerUpOnly(true);
        config.setTamperBiasCurrent(UserConfiguration.TamperConf__1_6_uA);
        config.setRfDetectionMode(true, true);
        config.setLockbitStyle2();
        config.setDynamicNdef(true, false, true);
        config.setRollingCodeController(UserConfiguration.TMP_CTRL_RLC__TAMPER_NOT_DETECTED);
        assertArrayEquals(new byte[] {(byte) 0xC5, 0x66, (byte) 0xCE, (byte) 0xAC}, tag.pages[0x2A]);
        // These two calls clear one bit each in page 0x2A, turning 0xCE into 0xC6 and 0xAC into
        // 0xA8. Page 0x29 keeps three bytes, while its first byte went from 0x2A to 0x22 through
        // the calls in between.
        config.setLockbitStyle1();
        config.setTamperCheckingWhenPowerUpOnly(false);
        assertArrayEquals(new byte[] {(byte) 0xC5, 0x66, (byte) 0xC6, (byte) 0xA8}, tag.pages[0x2A]);
        assertArrayEquals(new byte[] {0x22, 0x55, 0x10, 0x08}, tag.pages[0x29]);
    }

    @Test
    public void writesPasswordKeyAndInitialVector() {
        // The four-byte part goes to page 0x2B and the two-byte part to 0x2C, padded with zeros.
        // The 10-byte key spans 0x2D to 0x2F with the last page padded, and the initial vector
        // fills 0x30.
        assertTrue(config.setPassword(new byte[] {1, 2, 3, 4}, new byte[] {5, 6}));
        assertTrue(config.setKey(new byte[] {10, 11, 12, 13, 14, 15, 16, 17, 18, 19}));
        assertTrue(config.setInitialVector(new byte[] {7, 8, 9, 10}));
        assertArrayEquals(new byte[] {1, 2, 3, 4}, tag.pages[0x2B]);
        assertArrayEquals(new byte[] {5, 6, 0, 0}, tag.pages[0x2C]);
        assertArrayEquals(new byte[] {10, 11, 12, 13}, tag.pages[0x2D]);
        assertArrayEquals(new byte[] {14, 15, 16, 17}, tag.pages[0x2E]);
        assertArrayEquals(new byte[] {18, 19, 0, 0}, tag.pages[0x2F]);
        assertArrayEquals(new byte[] {7, 8, 9, 10}, tag.pages[0x30]);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 0, 0}, Arrays.copyOf(config.read(UserConfiguration.PAGE_PASSWORD), 8));

        int frames = tag.frames.size();
        // A wrong length or null is refused before any frame is sent, which the unchanged frame
        // count shows.
        assertFalse(config.setPassword(new byte[3], new byte[2]));
        assertFalse(config.setPassword(new byte[4], new byte[1]));
        assertFalse(config.setKey(new byte[9]));
        assertFalse(config.setInitialVector(null));
        assertEquals(frames, tag.frames.size());
    }
}
