/*
 * Singleton GPIO access for the Sic4310 that maps GpioProvider's three numbered banks onto this
 * chip's direction (0), mode (1) and pull-up (2) registers. The two overridden hooks fill the
 * parent's static address and pin fields: pins 0–3 go to UART lines and pins 4–6 go to status
 * signals. The deprecated bank-number overrides ignore their bank argument and always use bank 1.
 * Each of the four combined setters reads the direction and mode registers, changes the given pin
 * bits in both, and writes the two in one call.
 */
package th.co.welsaza.module.nfc.sic4310;

import th.co.welsaza.module.nfc.providers.GpioProvider;

public class Gpio extends GpioProvider {

    private static final String TAG = Gpio.class.getName();

    // GPIO Pin for UART
    public static int Pin_UART_CTS;
    public static int Pin_UART_TXD;
    public static int Pin_UART_RXD;
    public static int Pin_UART_RTS;
    // Direction
    public static final int Direction_Input = 0;
    public static final int Direction_Output = 1;
    // Pull-up
    public static final int NoPull = 0;
    public static final int PullUp = 1;
    // BankMode
    public static final int Mode_Gpio = 0;
    public static final int Mode_Functional = 1;

    /**
     * Holds the first created instance; later getInstance calls ignore their argument, and
     * creation is not synchronized.
     */
    private static Gpio instance;

    private Gpio(Sic4310 sic4310) {
        super(sic4310);
    }

    public static Gpio getInstance(Sic4310 sic4310) {
        if (instance == null) {
            instance = new Gpio(sic4310);
        }
        return instance;
    }

    @Override
    protected void setRegisterAddress() {
        // Banks 0, 1 and 2 map to direction, mode and pull-up.
        ADDRESS_GPIO_MODE_0 = Register.GPIO_DIRECTION;
        ADDRESS_GPIO_MODE_1 = Register.GPIO_MODE;
        ADDRESS_GPIO_OUT = Register.GPIO_OUT;
        ADDRESS_GPIO_IN = Register.GPIO_IN;
        ADDRESS_GPIO_MODE_2 = Register.GPIO_PU;
    }

    @Override
    protected void setDefaultBit() {
        // Pin_0 to Pin_6 come from GpioProvider; these assignments overwrite the parent's static
        // pin fields on each call.
        Pin_UART_CTS = Pin_0;
        Pin_UART_TXD = Pin_1;
        Pin_UART_RXD = Pin_2;
        Pin_UART_RTS = Pin_3;
        Pin_Power_Ready = Pin_4;
        Pin_RF_Busy = Pin_5;
        Pin_RF_Detected = Pin_6;
    }

    @Override
    @Deprecated
    public Byte getMode(int Banknumber) {
        // Banknumber is ignored, so every call reads bank 1, the mode register.
        return super.getMode(1);
    }

    @Override
    @Deprecated
    public void setMode(int Banknumber, int GPIO_Mode) {
        super.setMode(1, GPIO_Mode);
    }

    @Override
    @Deprecated
    public void setModeBit(int Banknumber, int GPIO_Pin, int GPIO_Mode) {
        super.setModeBit(1, GPIO_Pin, GPIO_Mode);
    }

    public byte getDirection() {
        return super.getMode(0);
    }

    public void setDirection(int GPIO_Direction) {
        super.setMode(0, GPIO_Direction);
    }

    public void setDirectionBit(int GPIO_Pin, int GPIO_Direction) {
        super.setModeBit(0, GPIO_Pin, GPIO_Direction);
    }

    public Byte getMode() {
        return super.getMode(1);
    }

    public void setMode(int GPIO_Mode) {
        super.setMode(1, GPIO_Mode);
    }

    public void setModeBit(int GPIO_Pin, int GPIO_Mode) {
        super.setModeBit(1, GPIO_Pin, GPIO_Mode);
    }

    public Byte getPullUp() {
        return super.getMode(2);
    }

    public void setPullUp(int GPIO_PullUp) {
        super.setMode(2, GPIO_PullUp);
    }

    public void setBitPullup(int GPIO_Pin, int GPIO_PullUp) {
        super.setModeBit(2, GPIO_Pin, GPIO_PullUp);
    }

    /**
     * GPIO_Pin is a bit mask, so several pins can be ORed together. Both bits are cleared, making
     * the pins GPIO inputs; a mask of 0x04 turns direction 0x0F into 0x0B. Both new values are
     * computed before the single write.
     */
    public void setGPIOModeInputDirection(int GPIO_Pin) {
        byte direction = (byte) (mRegister.readBuffer(ADDRESS_GPIO_MODE_0) & (~GPIO_Pin));
        byte mode = (byte) (mRegister.readBuffer(ADDRESS_GPIO_MODE_1) & (~GPIO_Pin));
        mRegister.write(
            new byte[][] {
                new byte[] {ADDRESS_GPIO_MODE_0, direction},
                new byte[] {ADDRESS_GPIO_MODE_1, mode}
            }
        );
    }

    /**
     * Sets the direction bit and clears the mode bit, making the pins GPIO outputs.
     */
    public void setGPIOModeOutputDirection(int GPIO_Pin) {
        byte direction = (byte) (mRegister.readBuffer(ADDRESS_GPIO_MODE_0) | GPIO_Pin);
        byte mode = (byte) (mRegister.readBuffer(ADDRESS_GPIO_MODE_1) & (~GPIO_Pin));
        mRegister.write(
            new byte[][] {
                new byte[] {ADDRESS_GPIO_MODE_0, direction},
                new byte[] {ADDRESS_GPIO_MODE_1, mode}
            }
        );
    }

    /**
     * Clears the direction bit and sets the mode bit, giving functional inputs.
     */
    public void setFunctionModeInputDirection(int GPIO_Pin) {
        byte direction = (byte) (mRegister.readBuffer(ADDRESS_GPIO_MODE_0) & (~GPIO_Pin));
        byte mode = (byte) (mRegister.readBuffer(ADDRESS_GPIO_MODE_1) | GPIO_Pin);
        mRegister.write(
            new byte[][] {
                new byte[] {ADDRESS_GPIO_MODE_0, direction},
                new byte[] {ADDRESS_GPIO_MODE_1, mode}
            }
        );
    }

    /**
     * Sets both bits, giving functional outputs.
     */
    public void setFunctionModeOutputDirection(int GPIO_Pin) {
        byte direction = (byte) (mRegister.readBuffer(ADDRESS_GPIO_MODE_0) | GPIO_Pin);
        byte mode = (byte) (mRegister.readBuffer(ADDRESS_GPIO_MODE_1) | GPIO_Pin);
        mRegister.write(
            new byte[][] {
                new byte[] {ADDRESS_GPIO_MODE_0, direction},
                new byte[] {ADDRESS_GPIO_MODE_1, mode}
            }
        );
    }
}
