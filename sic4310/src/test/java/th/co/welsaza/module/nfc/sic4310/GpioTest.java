/*
 * Checks that the Gpio helpers either write a whole register or change only the given pin bits of
 * it, by tracing each expected register value from its starting byte.
 */
package th.co.welsaza.module.nfc.sic4310;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GpioTest extends TappedSic4310 {

    @Test
    public void setsDirectionModeAndPullUp() {
        Gpio gpio = sic.gpio();
        // 0x0F, then setting bit 4 for output gives 0x1F, then clearing bit 0 for input gives
        // 0x1E.
        gpio.setDirection(0x0F);
        gpio.setDirectionBit(Gpio.Pin_4, Gpio.Direction_Output);
        gpio.setDirectionBit(Gpio.Pin_0, Gpio.Direction_Input);
        assertEquals(0x1E, tag.registers[Register.GPIO_DIRECTION]);
        assertEquals(0x1E, gpio.getDirection());

        // 0xF0, then Functional sets bit 0 to give 0xF1, then Gpio clears bit 7 to give 0x71.
        gpio.setMode(0xF0);
        gpio.setModeBit(Gpio.Pin_0, Gpio.Mode_Functional);
        gpio.setModeBit(Gpio.Pin_7, Gpio.Mode_Gpio);
        assertEquals(0x71, tag.registers[Register.GPIO_MODE]);
        assertEquals(Byte.valueOf((byte) 0x71), gpio.getMode());

        // 0x80, then pull-ups on the low nibble give 0x8F, then NoPull on pin 7 gives 0x0F.
        gpio.setPullUp(0x80);
        gpio.setBitPullup(Gpio.Pin_LNib, Gpio.PullUp);
        gpio.setBitPullup(Gpio.Pin_7, Gpio.NoPull);
        assertEquals(0x0F, tag.registers[Register.GPIO_PU]);
        assertEquals(Byte.valueOf((byte) 0x0F), gpio.getPullUp());
    }

    @Test
    public void switchesPinsBetweenGpioAndFunction() {
        Gpio gpio = sic.gpio();
        // Starting from direction 0x0F and mode 0x0F, the four calls clear or set bits 0, 4, 5 and
        // 6 in each register, ending at direction 0x5E and mode 0x6E.
        sic.register().write(new byte[] {Register.GPIO_DIRECTION, 0x0F}, new byte[] {Register.GPIO_MODE, 0x0F});
        gpio.setGPIOModeInputDirection(Gpio.Pin_0);
        gpio.setGPIOModeOutputDirection(Gpio.Pin_4);
        gpio.setFunctionModeInputDirection(Gpio.Pin_5);
        gpio.setFunctionModeOutputDirection(Gpio.Pin_6);
        assertEquals(0x5E, tag.registers[Register.GPIO_DIRECTION]);
        assertEquals(0x6E, tag.registers[Register.GPIO_MODE]);
    }

    @Test
    public void drivesOutputsAndReadsInputs() {
        Gpio gpio = sic.gpio();
        // 0x0F, then pin 0 cleared gives 0x0E, then pin 7 high gives 0x8E, then pin 1 low gives
        // 0x8C. The toggle is 0x8C ^ 0x14 = 0x98.
        gpio.setOutput(0x0F);
        gpio.setOutputBit(Gpio.Pin_0, 0);
        gpio.setHighOutput(Gpio.Pin_7);
        gpio.setLowOutput(Gpio.Pin_1);
        assertEquals((byte) 0x8C, tag.registers[Register.GPIO_OUT]);
        gpio.setToggleOutput(Gpio.Pin_2 | Gpio.Pin_4);
        assertEquals((byte) 0x98, tag.registers[Register.GPIO_OUT]);
        assertEquals((byte) 0x98, gpio.getOutput());

        tag.registers[Register.GPIO_IN] = 0x05;
        assertEquals(Byte.valueOf((byte) 0x05), gpio.getInput());
        // getInputBit gives 1 only when every masked pin reads high: 0x05 & 0x03 leaves pin 1 low,
        // so it gives 0.
        assertEquals(Byte.valueOf((byte) 1), gpio.getInputBit(Gpio.Pin_0 | Gpio.Pin_2));
        assertEquals(Byte.valueOf((byte) 0), gpio.getInputBit(Gpio.Pin_0 | Gpio.Pin_1));
    }
}
