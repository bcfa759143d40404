/*
 * The Sic4310 flag queries read the flag byte of the most recent reply, so each exchange replaces
 * what the previous one reported. getName turns a flag byte into the names of its error bits.
 */
package th.co.welsaza.module.nfc.sic4310;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FlagTest extends TappedSic4310 {

    @Test
    public void tellsTheFlagsOfTheLastReply() {
        // clearFifo empties the uplink, so the following receive gets a reply flagged uplink
        // empty.
        sic.uart().clearFifo();
        sic.uart().receive();
        assertTrue(sic.isUplinkFifoEmpty());
        assertFalse(sic.isDownlinkFifoOverflow());

        // Setting tag.flags makes the tag's next reply carry those error bits, and the read below
        // provides that reply.
        tag.flags = Flag.B_NAK_DL_FIFO_OVF | Flag.B_NAK_RSPW_LOW | Flag.B_NAK_UART_FAIL;
        sic.register().read(0x04);
        assertTrue(sic.isDownlinkFifoOverflow());
        assertTrue(sic.isInsufficientPowerToSourceLoad());
        assertTrue(sic.isUartFail());
        assertFalse(sic.isUplinkFifoEmpty());
        assertFalse(sic.isUplinkFifoOverflow());
        assertFalse(sic.isVoltageOnXVddDrop());

        // A new reply replaces all the earlier flags, so UART_FAIL no longer shows.
        tag.flags = Flag.B_NAK_UL_FIFO_OVF | Flag.B_NAK_XVDD_DROP;
        sic.register().read(0x04);
        assertTrue(sic.isUplinkFifoOverflow());
        assertTrue(sic.isVoltageOnXVddDrop());
        assertFalse(sic.isUartFail());
    }

    @Test
    public void namesTheErrorBits() {
        Flag flag = new Flag();
        assertEquals("B_ACK", flag.getName(Flag.B_ACK));
        // Names of the set error bits are joined by "/" in a fixed order. B_NAK alone gives "",
        // while 0x05 gives "NULL".
        assertEquals("DL_FIFO_OVF/UL_FIFO_EMP", flag.getName((byte) 0x83));
        assertEquals("UL_FIFO_OVF/PWR_LOW/XVDD_DROP/UART_FAIL", flag.getName((byte) 0xBC));
        assertEquals("", flag.getName(Flag.B_NAK));
        assertEquals("NULL", flag.getName((byte) 0x05));
    }
}
