/*
 * Exercises the exchange core through the Sic4310 tapped by TappedSic4310 before each test. It
 * covers how a tag is kept across intents, the UID check, how autoTransceive frames replies and
 * opens or closes the connection, and the statuses left by failed or lost exchanges. It also
 * covers the reset on a separate thread and the NDEF records taken at discovery.
 */
package th.co.welsaza.module.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.tech.TagTechnology;

import org.junit.Test;

import stubs.SicTag;
import th.co.welsaza.module.nfc.sic4310.TappedSic4310;
import th.co.welsaza.module.utils.TagStatus;

/**
 * The core's exchanges, tag handling and reset, through the SIC4310.
 */
public class SicChipTest extends TappedSic4310 {

    /**
     * 0xB5 followed by an address reads that register, and the reply is a flag byte then the
     * value, as exchangesFramesOnOneConnection shows with {B_ACK, 0x11}.
     */
    private static final byte[] READ_4 = {(byte) 0xB5, 0x04}, READ_5 = {(byte) 0xB5, 0x05};

    @Test
    public void attachesToTheTappedTagAndKeepsItWithoutANewOne() {
        assertTrue(sic.isFoundTag());
        assertArrayEquals(UID, sic.getTag().getId());

        // An intent without EXTRA_TAG clears isFoundTag but keeps the previous tag, so the read
        // below still reaches it.
        sic.onNewIntent(activity, new Intent());
        assertFalse(sic.isFoundTag());
        tag.registers[4] = 0x2A;
        assertEquals(Byte.valueOf((byte) 0x2A), sic.register().read(4));
    }

    @Test
    public void recognisesTheSic4310ByItsUid() {
        assertTrue(sic.checkedUid());
        // Each of these is rejected: one has 0x03 as its second byte, one has 0x38 as its first
        // byte, and the last holds only four bytes.
        for (byte[] uid : new byte[][] {{0x39, 0x03, 1, 2, 3, 4, 5}, {0x38, 0x02, 1, 2, 3, 4, 5}, {0x39, 0x02, 1, 2}}) {
            sic.onNewIntent(activity, new SicTag(uid).intent());
            assertFalse(sic.checkedUid());
        }
    }

    @Test
    public void exchangesFramesOnOneConnection() {
        tag.registers[4] = 0x11;
        // The timeout is applied to the tag at the exchange itself, which tag.timeout then shows
        // as 700.
        sic.setTimeout(700);
        assertArrayEquals(new byte[] {Flag.B_ACK, 0x11}, sic.autoTransceive(READ_4));
        assertEquals(TagStatus.EXCHANGE, sic.getStatus());
        assertTrue(sic.isSendCompleted());
        assertEquals(Flag.B_ACK, sic.response);
        assertEquals(700, tag.timeout);
        // tap() turned auto disconnect on, so the single-frame form closes the connection, and -1
        // means no technology is connected.
        assertEquals(-1, sic.getTag().getConnectedTechnology());

        byte[] write5 = {(byte) 0xB6, 0x05, 0x22};
        // The replies of both frames are joined in order: B_ACK for the write, then B_ACK and 0x22
        // for reading back register 5. false keeps the connection open afterwards.
        assertArrayEquals(new byte[] {Flag.B_ACK, Flag.B_ACK, 0x22}, sic.autoTransceive(false, write5, READ_5));
        assertEquals(TagTechnology.NFC_A, sic.getTag().getConnectedTechnology());
        sic.autoTransceive(true, READ_4, READ_5);
        assertEquals(-1, sic.getTag().getConnectedTechnology());

        // With auto disconnect off, even the single-frame form leaves NFC_A connected.
        sic.setAutoDisconnect(false);
        sic.autoTransceive(READ_4);
        assertEquals(TagTechnology.NFC_A, sic.getTag().getConnectedTechnology());
    }

    @Test
    public void reportsFailedAndLostExchanges() {
        tag.registers[4] = 0x11;
        // A frame the tag does not answer gives null, RESP_FAIL, a NULL response and an incomplete
        // send.
        assertNull(sic.autoTransceive(new byte[] {0x55}));
        assertEquals(TagStatus.RESP_FAIL, sic.getStatus());
        assertEquals(Flag.NULL, sic.response);
        assertFalse(sic.isSendCompleted());

        // The result holds only READ_4's reply, with nothing from the failed frame or from READ_5
        // after it, and the status stays RESP_FAIL.
        assertArrayEquals(new byte[] {Flag.B_ACK, 0x11}, sic.autoTransceive(READ_4, new byte[] {0x55}, READ_5));
        assertEquals(TagStatus.RESP_FAIL, sic.getStatus());

        // Once the tag is lost, the single-frame form returns null and the multi-frame form an
        // empty array, and both set DISAPPEAR.
        tag.lost = true;
        assertNull(sic.autoTransceive(READ_4));
        assertEquals(TagStatus.DISAPPEAR, sic.getStatus());
        assertArrayEquals(new byte[0], sic.autoTransceive(READ_4, READ_5));
        assertEquals(TagStatus.DISAPPEAR, sic.getStatus());

        tag.lost = false;
        // An out-of-date tag makes the write incomplete and the multi-register read null, with
        // status RESP_FAIL.
        tag.outOfDate = true;
        sic.register().write(4, 0x22);
        assertFalse(sic.isSendCompleted());
        assertNull(sic.register().read((byte) 4, (byte) 5));
        assertEquals(TagStatus.RESP_FAIL, sic.getStatus());
    }

    @Test
    public void resetsTheTagOnItsOwnThread() throws InterruptedException {
        sic.register().write(4, 0x11);
        sic.resetTag();
        // resetTag returns before the work is done, so this polls up to 100 × 20 ms = 2 s for
        // register 4 to come back to 0.
        for (int i = 0; i < 100 && tag.registers[4] != 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, tag.registers[4]);
        // The last frame the reset sends starts with 0xB0.
        assertEquals((byte) 0xB0, tag.frames.get(tag.frames.size() - 1)[0]);
    }

    @Test
    public void readsTheNdefRecordsCachedAtDiscovery() {
        // The tag tapped in tap() carries no NDEF message, so nothing is cached yet. A new intent
        // whose tag carries a message makes its records readable.
        assertNull(sic.readNdefRecord());
        NdefRecord record = NdefRecord.createUri("https://example.com/sic");
        sic.onNewIntent(activity, new SicTag(UID, new NdefMessage(record), 64, true).intent());
        assertArrayEquals(new NdefRecord[] {record}, sic.readNdefRecord());
    }
}
