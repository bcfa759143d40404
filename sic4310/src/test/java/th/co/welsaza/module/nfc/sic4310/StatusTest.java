/*
 * Status answers its queries from a cached read of POWER_STATUS and UART_STATUS. clearStatus
 * forces a fresh read, and the tests show the cached value being used until then or until enough
 * time has passed.
 */
package th.co.welsaza.module.nfc.sic4310;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StatusTest extends TappedSic4310 {

    @Test
    public void readsPowerFlagsFromPowerStatus() {
        Status status = sic.status();
        // 0x15 makes the super-capacitor, XVDD and LDO queries true, and the reserve power and
        // UART power queries false.
        tag.registers[Register.POWER_STATUS] = 0x10 | 0x04 | 0x01;
        status.clearStatus();
        assertTrue(status.isPowerSuperCapReady());
        assertTrue(status.isPowerXVDDReady());
        assertFalse(status.isReservePowerReady());
        assertTrue(status.isLDORegulatorOn());
        assertFalse(status.isPowerUARTReady());
    }

    @Test
    public void readsUartFlagsFromUartStatus() {
        Status status = sic.status();
        tag.registers[Register.POWER_STATUS] = Status.UART_RDY;
        tag.registers[Register.UART_STATUS] = Status.CTS | Status.UL_FF_OVF;
        status.clearStatus();
        assertTrue(status.isUplinkFIFOEmpty());
        assertTrue(status.isExternalUARTReady());
        assertFalse(status.isUplinkFIFOReady());
        assertTrue(status.isDownlinkFIFOEmpty());
        assertFalse(status.isDownlinkFIFOOverflow());
        assertTrue(status.isUplinkFIFOOverflow());
        status.clearStatus();
        assertTrue(status.isPowerUARTReady());

        // The byte sent comes back into the uplink FIFO, so after the next fresh read the uplink
        // is no longer empty.
        sic.uart().send(new byte[] {1});
        status.clearStatus();
        assertFalse(status.isUplinkFIFOEmpty());
    }

    @Test
    public void keepsTheStatusForHalfASecondUntilCleared() throws InterruptedException {
        Status status = sic.status();
        tag.registers[Register.POWER_STATUS] = Status.UART_RDY;
        status.clearStatus();
        assertTrue(status.isPowerUARTReady());
        tag.registers[Register.POWER_STATUS] = 0;
        // The tag changed but the status was not cleared, so the cached true still answers.
        assertTrue(status.isPowerUARTReady());
        status.clearStatus();
        assertFalse(status.isPowerUARTReady());

        tag.registers[Register.POWER_STATUS] = Status.UART_RDY;
        // After 600 ms the status is read again without clearStatus and picks up the tag's new
        // value.
        Thread.sleep(600);
        assertTrue(status.isPowerUARTReady());
    }
}
