/*
 * Models one chip type as a lazily created singleton built on SicChip. setPeripheral creates the
 * register, peripheral, status, GPIO and UART helpers, each bound to this chip, and the accessors
 * hand them out. checkedUid accepts a tag only when its UID has this chip's shape and the base
 * check also passes. The isX flag methods test the last response byte for a NAK carrying one
 * specific error bit.
 */
package th.co.welsaza.module.nfc.sic4310;

import th.co.welsaza.module.nfc.SicChip;

public class Sic4310 extends SicChip {

    private static final String TAG = Sic4310.class.getSimpleName();
    private static Sic4310 instance;
    private Gpio mGpio;

    private Peripheral mPeripheral;
    private Status mStatus;
    private Uart mUart;

    private Sic4310() {}

    public static Sic4310 getInstance() {
        if (instance == null) {
            instance = new Sic4310();
        }
        return instance;
    }

    @Override
    public boolean checkedUid() {
        byte[] uid = mNfcA.getTag().getId();
        // The order of checks matters: a null UID, or one that is not 7 bytes long, returns false
        // before uid[1] is read. super.checkedUid() runs only for a 7-byte UID whose second byte
        // is 0x02.
        return uid != null && uid.length == 7 && uid[1] == 0x02
                && super.checkedUid();
    }

    @Override
    protected void setPeripheral() {
        mRegister   = Register.getInstance(this);
        mPeripheral = Peripheral.getInstance(this);
        mStatus = Status.getInstance(this);
        mGpio   = Gpio.getInstance(this);
        mUart   = Uart.getInstance(this);
    }

    public Register register() {
        // The cast holds once setPeripheral has stored a Register in mRegister. Until
        // setPeripheral runs, the fields of this class stay null.
        return (Register) mRegister;
    }
    public Peripheral peripheral() {
        return mPeripheral;
    }
    public Gpio gpio() {
        return mGpio;
    }
    public Uart uart() {
        return mUart;
    }
    public Status status() {
        return mStatus;
    }

    /**
     * Each mask is B_NAK with one error bit; a check passes only when every bit of its mask is set
     * in response.
     */
    public boolean isDownlinkFifoOverflow() {
        byte mask = (byte) (Flag.B_NAK | Flag.B_NAK_DL_FIFO_OVF);
        return (response & mask) == mask;
    }
    public boolean isUplinkFifoEmpty() {
        byte mask = (byte) (Flag.B_NAK | Flag.B_NAK_UL_FIFO_EMP);
        return (response & mask) == mask;
    }
    public boolean isUplinkFifoOverflow() {
        byte mask = (byte) (Flag.B_NAK | Flag.B_NAK_UL_FIFO_OVF);
        return (response & mask) == mask;
    }
    public boolean isInsufficientPowerToSourceLoad() {
        byte mask = (byte) (Flag.B_NAK | Flag.B_NAK_RSPW_LOW);
        return (response & mask) == mask;
    }
    public boolean isVoltageOnXVddDrop() {
        byte mask = (byte) (Flag.B_NAK | Flag.B_NAK_XVDD_DROP);
        return (response & mask) == mask;
    }
    public boolean isUartFail() {
        byte mask = (byte) (Flag.B_NAK | Flag.B_NAK_UART_FAIL);
        return (response & mask) == mask;
    }
}
