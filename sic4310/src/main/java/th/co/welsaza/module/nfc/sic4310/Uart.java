/*
 * Supplies the chip-specific layout that UartProvider works from: setRegisterAddress maps its
 * address fields to this chip's registers, and setDefaultBit fills in bit masks, FIFO size, clock
 * speed and pin bits. getMode and setMode convert the UART mode nibble to and from the GPIO
 * direction and mode registers. The instance is a singleton bound to the first Sic4310 passed in.
 */
package th.co.welsaza.module.nfc.sic4310;

import th.co.welsaza.module.nfc.Define;
import th.co.welsaza.module.nfc.providers.UartProvider;

public class Uart extends UartProvider {

    private final static String TAG = Uart.class.getSimpleName();

    private static Uart instance;

    private Uart(Sic4310 sic4310) {
        super(sic4310);
    }

    public static Uart getInstance(Sic4310 sic4310) {
        if (instance == null) {
            instance = new Uart(sic4310);
        }
        return instance;
    }

    @Override
    protected void setRegisterAddress() {
        ADDRESS_TRXRU_RESPONSE_TIME         = Register.TRXRU_RESPONSE_TIME;
        ADDRESS_UART_BYTE_CONFIGURATION		= Register.UART_BYTE_CONFIGURATION;
        ADDRESS_UART_DIVISOR_M              = Register.UART_DIVISOR_M;
        ADDRESS_UART_DIVISOR_N              = Register.UART_DIVISOR_N;
    }

    @Override
    protected void setDefaultBit() {
        SPEED_OF_UART                       = 1843200;
        MAX_SIZE_FIFO                       = 64;
        // Each parseBit call lists the bit positions of a field: response time uses bits 0-3,
        // divisors M and N use bits 0-5, stop bits use bit 3 and parity uses bits 0-2. The option
        // values below each fit inside their mask.
        TRXRU_RESPONSE_TIME                 = Define.Bit.parseBit(0x3, 0x2, 0x1, 0x0);
        STOP_BITS                           = Define.Bit.parseBit(0x3);
        PARITY                              = Define.Bit.parseBit(0x2, 0x1, 0x0);
        DIVISOR_M                           = Define.Bit.parseBit(0x5, 0x4, 0x3, 0x2, 0x1, 0x0);
        DIVISOR_N                           = Define.Bit.parseBit(0x5, 0x4, 0x3, 0x2, 0x1, 0x0);
        TRxRURespTimeShiftBit               = 0;
        StopBits_1 = Define.Bit.parseBit();
        StopBits_2 = Define.Bit.parseBit(0x3);
        Parity_None = Define.Bit.parseBit();
        Parity_Space = Define.Bit.parseBit(0x2);
        Parity_Mask = Define.Bit.parseBit(0x2, 0x0);
        Parity_Even = Define.Bit.parseBit(0x2, 0x1);
        Parity_Odd = Define.Bit.parseBit(0x2, 0x1, 0x0);
        // The mode bits reuse the GPIO pin bits, so one value serves both as a UART mode and as
        // the pin mask that setMode writes.
        Mode_CTS = Gpio.Pin_UART_CTS;
        Mode_Tx = Gpio.Pin_UART_TXD;
        Mode_Rx = Gpio.Pin_UART_RXD;
        Mode_RTS = Gpio.Pin_UART_RTS;
    }

    @Override
    public byte getMode() {
        // With mode 0xF, direction 0x0 gives UART mode 0x5 and direction 0xA gives 0xF; direction
        // 0xA with mode 0x3 gives 0x3.
        int direction = (mRegister.readBuffer(Register.GPIO_DIRECTION) & 0xF);
        int mode      = (mRegister.readBuffer(Register.GPIO_MODE)      & 0xF);
        // pins 0xA are active when their direction bit is set, pins 0x5 when it is clear
        return (byte) (((direction & 0xA) | (~direction & 0x5)) & mode);
    }

    @Override
    public void setMode(int UART_Mode) {
        // Pins set in UART_Mode get their mode bit set; 0xA pins get direction 1 and 0x5 pins get
        // direction 0, while unset pins keep their current bits. Example: UART_Mode 0x5, direction
        // 0xF and mode 0x0 give direction 0xA and mode 0x5, which getMode reads back as 0x5.
        int direction = (UART_Mode & 0xA) | (
                ~UART_Mode & mRegister.readBuffer(Register.GPIO_DIRECTION));
        int mode      = UART_Mode & 0xF | ~UART_Mode & mRegister.readBuffer(Register.GPIO_MODE);
        mRegister.write(Register.GPIO_DIRECTION, direction);
        mRegister.write(Register.GPIO_MODE, mode);
    }
}
