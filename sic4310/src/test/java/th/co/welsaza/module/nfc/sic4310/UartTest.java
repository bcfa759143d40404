/*
 * Checks the UART builder and setters against the tag's registers, and sending and receiving
 * through the FIFOs. It also checks exchanges longer than one frame and how the response time sets
 * both a register and the exchange timeout. SicTag echoes what it receives, so replies carry the
 * data sent.
 */
package th.co.welsaza.module.nfc.sic4310;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class UartTest extends TappedSic4310 {

    private static final byte ACK = Flag.B_ACK, UL_EMPTY = (byte) 0x82;

    @Test
    public void setsTheUartUpAndReadsItBack() {
        Uart uart = sic.uart();
        sic.register().write(new byte[] {Register.GPIO_DIRECTION, 0}, new byte[] {Register.GPIO_MODE, 0});
        uart.init().setBaudRate(9600).setStopLength(Uart.StopBits_2).setParity(Uart.Parity_Even).build();
        // build writes the three registers from address 4, which hold {0x0E, 4, 48} for this
        // setup.
        assertArrayEquals(new byte[] {0x0E, 4, 48}, Arrays.copyOfRange(tag.registers, 4, 7));
        assertEquals(9600, uart.getBaudRate());
        assertEquals(Uart.StopBits_2, uart.getStopLength());
        assertEquals(Uart.Parity_Even, uart.getParity());
        assertEquals(Uart.Mode_Rx | Uart.Mode_Tx, uart.getMode());

        uart.setBaudRate(115200);
        uart.setStopLength(Uart.StopBits_1);
        uart.setParity(Uart.Parity_Odd);
        uart.setMode(Uart.Mode_CTS | Uart.Mode_RTS);
        assertEquals(115200, uart.getBaudRate());
        assertEquals(Uart.Parity_Odd, tag.registers[Register.UART_BYTE_CONFIGURATION]);
        assertEquals(0x0F, uart.getMode());

        // A requested 100 is raised to 128. The register gets 7, and the exchange timeout becomes
        // 256, twice the response time.
        assertEquals(128, uart.setTrxRuResponseTime(100));
        assertEquals(7, tag.registers[Register.TRXRU_RESPONSE_TIME]);
        assertEquals(128, uart.getTrxRuResponseTime());
        assertEquals(256, sic.getTimeout());
    }

    @Test
    public void sendsAndReceivesThroughTheFifos() {
        Uart uart = sic.uart();
        uart.clearFifo();
        // Both arrays go out in one send whose reply is just the flag. The next receive returns
        // the flag and the echoed 1, 2, 3, and a further receive returns 0x82 alone once the
        // uplink is empty.
        assertArrayEquals(new byte[] {ACK}, uart.send(new byte[] {1, 2}, new byte[] {3}));
        assertArrayEquals(new byte[] {ACK, 1, 2, 3}, uart.receive());
        assertArrayEquals(new byte[] {UL_EMPTY}, uart.receive());

        uart.send(new byte[] {4});
        // clearFifo discards the echo of {4} before it is received.
        uart.clearFifo();
        assertArrayEquals(new byte[] {UL_EMPTY}, uart.receive());
    }

    @Test
    public void exchangesDataLongerThanTheFifoInSeveralFrames() {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        byte[] reply = sic.uart().trxRuTranceiver(data);
        // 100 bytes make a full frame of header plus 64 bytes and a last frame of 36 bytes headed
        // 0xB3. The reply holds one flag per frame and then all 100 echoed bytes.
        assertEquals(65, tag.frames.get(tag.frames.size() - 2).length);
        assertEquals((byte) 0xB3, tag.frames.get(tag.frames.size() - 1)[0]);
        assertArrayEquals(new byte[] {ACK, ACK}, Arrays.copyOf(reply, 2));
        assertArrayEquals(data, Arrays.copyOfRange(reply, 2, reply.length));

        // This overload sets the response time first, so the register and the timeout take the
        // values traced in setsTheUartUpAndReadsItBack.
        assertArrayEquals(new byte[] {ACK, 5}, sic.uart().trxRuTranceiver(100, new byte[] {5}));
        assertEquals(7, tag.registers[Register.TRXRU_RESPONSE_TIME]);
        assertEquals(256, tag.timeout);
    }

    @Test
    public void pollsTheUplinkWhileItIsEmpty() {
        Uart uart = sic.uart();
        assertArrayEquals(new byte[] {ACK, 6}, uart.txRuTranceiver(3, new byte[] {6}));
        int frames = tag.frames.size();
        // With nothing to echo, the call takes four frames and ends with the uplink-empty flag
        // alone.
        assertArrayEquals(new byte[] {UL_EMPTY}, uart.txRuTranceiver(3, new byte[0]));
        assertEquals(frames + 4, tag.frames.size());
    }
}
