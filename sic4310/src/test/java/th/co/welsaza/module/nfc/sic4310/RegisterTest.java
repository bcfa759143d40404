/*
 * Checks Register reads and writes against the tag and the register cache, the masked write, the
 * register names and types, and that each Peripheral setter changes only its own bits of a shared
 * configuration register.
 */
package th.co.welsaza.module.nfc.sic4310;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RegisterTest extends TappedSic4310 {

    @Test
    public void readsAndWritesOneRegisterThroughTheCache() {
        Register register = sic.register();
        // A write goes to the tag and to the cache. readBuffer answers from the cache without an
        // exchange, so it keeps 0x15 after the tag changes until read fetches 0x16.
        register.write(0x04, 0x15);
        assertEquals(0x15, tag.registers[4]);
        tag.registers[4] = 0x16;
        assertEquals(0x15, register.readBuffer(0x04));
        assertEquals(Byte.valueOf((byte) 0x16), register.read(0x04));
        assertEquals(0x16, register.readBuffer(0x04));
    }

    @Test
    public void readsAndWritesSeveralRegistersAndCachesEach() {
        Register register = sic.register();
        tag.registers[4] = 0x21;
        tag.registers[5] = 0x22;
        // Reading several addresses returns a pair of bytes for each, 0x1A and then the register's
        // value, and caches each value.
        assertArrayEquals(new byte[] {0x1A, 0x21, 0x1A, 0x22}, register.read((byte) 0x04, (byte) 0x05));
        int frames = tag.frames.size();
        assertEquals(0x21, register.readBuffer(0x04));
        assertEquals(0x22, register.readBuffer(0x05));

        register.write(new byte[] {0x04, 0x31}, new byte[] {0x05, 0x32});
        assertArrayEquals(new byte[] {0x31, 0x32}, new byte[] {tag.registers[4], tag.registers[5]});
        assertEquals(0x31, register.readBuffer(0x04));
        assertEquals(0x32, register.readBuffer(0x05));
        // Writing two registers takes two frames, one per {address, value} pair.
        assertEquals(frames + 2, tag.frames.size());
    }

    @Test
    public void writesMaskedBitsAndClearsFlags() {
        Register register = sic.register();
        register.write(Register.PERIPHERAL_CONFIG, 0xF0);
        // Only the masked bits change: (0xF0 & ~0x30) | 0x10 = 0xC0 | 0x10 = 0xD0.
        register.writeParams(Register.PERIPHERAL_CONFIG, 0x30, 0x10);
        assertEquals((byte) 0xD0, tag.registers[Register.PERIPHERAL_CONFIG]);

        tag.flags = Flag.B_NAK_XVDD_DROP;
        register.clearFlags();
        // clearFlags makes the tag drop the error flags it would report.
        assertEquals(0, tag.flags);
    }

    @Test
    public void namesAndTypesRegisters() {
        assertEquals("UartProvider StatusProvider", Register.getName(Register.UART_STATUS));
        assertEquals("Provider Adjustment", Register.getName(Register.PERIPHERAL_ADJUSTMENT));
        // An address without a name is reported as "RFU".
        assertEquals("RFU", Register.getName(0x02));
        assertEquals("READ_ONLY_STATUS", String.valueOf(Register.getRegisterType(Register.GPIO_IN)));
        assertEquals("READ_WRITE", String.valueOf(Register.getRegisterType(Register.OSC_TUNING)));
        assertEquals("READ_WRITE_CONFIG", String.valueOf(Register.getRegisterType(Register.GPIO_PU)));
        assertEquals("RFU", String.valueOf(Register.getRegisterType(0x0F)));
    }

    @Test
    public void eachPeripheralSettingChangesOnlyItsOwnBits() {
        Peripheral peripheral = sic.peripheral();
        // From 0x00 the four settings give 0x27. Lowering the power level and turning off power
        // check and LDO leaves 0x11, so the oscillator bit 0x01 is kept until it is switched off
        // too.
        sic.register().write(Register.PERIPHERAL_CONFIG, 0x00);
        peripheral.setPowerLevel(Peripheral.PowerLv_2500_UA);
        peripheral.setPowerCheckEnabled(true);
        peripheral.setLDORegulatorEnabled(true);
        peripheral.setUARTOscillatorEnabled(true);
        assertEquals(0x27, tag.registers[Register.PERIPHERAL_CONFIG]);
        peripheral.setPowerLevel(Peripheral.PowerLv_1250_UA);
        peripheral.setPowerCheckEnabled(false);
        peripheral.setLDORegulatorEnabled(false);
        assertEquals(0x11, tag.registers[Register.PERIPHERAL_CONFIG]);
        peripheral.setUARTOscillatorEnabled(false);
        assertEquals(0x10, tag.registers[Register.PERIPHERAL_CONFIG]);

        // The high nibble 0xF0 survives every change, while the three settings move only the low
        // bits, from 0xF7 to 0xF1 to 0xF0.
        sic.register().write(Register.PERIPHERAL_ADJUSTMENT, 0xF0);
        peripheral.setVoltageDropLevel(Peripheral.LDODropLv_2_7);
        peripheral.setRFLimiterLevel(Peripheral.RFLimitLv_6_5);
        peripheral.setResponseFlags(Peripheral.RespBitFlag_2);
        assertEquals((byte) 0xF7, tag.registers[Register.PERIPHERAL_ADJUSTMENT]);
        peripheral.setRFLimiterLevel(Peripheral.RFLimitLv_5_2);
        peripheral.setVoltageDropLevel(Peripheral.LDODropLv_2_4);
        assertEquals((byte) 0xF1, tag.registers[Register.PERIPHERAL_ADJUSTMENT]);
        peripheral.setResponseFlags(Peripheral.RespBitFlag_1);
        assertEquals((byte) 0xF0, tag.registers[Register.PERIPHERAL_ADJUSTMENT]);
    }
}
