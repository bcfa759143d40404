package th.co.welsaza.module.nfc.sic4310;

import th.co.welsaza.module.nfc.SicChip;

/**
 * Singleton chip driver; setPeripheral binds the register, peripheral, status, GPIO and UART
 * helpers to this one instance.
 */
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
        // Needs a 7-byte UID whose second byte is 0x02; the inherited check runs only if both
        // hold.
        return uid != null && uid.length == 7 && uid[1] == (byte)0x02
                && super.checkedUid();
    }

    @Override
    protected void setPeripheral() {
        // Each getInstance keeps the chip from its first call, so later calls return the same
        // helpers.
        mRegister   = th.co.welsaza.module.nfc.sic4310.Register.getInstance(this);
        mPeripheral = th.co.welsaza.module.nfc.sic4310.Peripheral.getInstance(this);
        mStatus = Status.getInstance(this);
        mGpio   = th.co.welsaza.module.nfc.sic4310.Gpio.getInstance(this);
        mUart   = th.co.welsaza.module.nfc.sic4310.Uart.getInstance(this);
    }

    public th.co.welsaza.module.nfc.sic4310.Register register() {
        return (th.co.welsaza.module.nfc.sic4310.Register) mRegister;
    }
    public th.co.welsaza.module.nfc.sic4310.Peripheral peripheral() {
        return mPeripheral;
    }
    public th.co.welsaza.module.nfc.sic4310.Gpio gpio() {
        return mGpio;
    }
    public th.co.welsaza.module.nfc.sic4310.Uart uart() {
        return mUart;
    }
    public th.co.welsaza.module.nfc.sic4310.Status status() {
        return mStatus;
    }

    /**
     * The masks share bit 7 and differ in one low bit (0x01 to 0x20); a check passes only when
     * every bit of its mask is set in response.
     */
    public boolean isDownlinkFifoOverflow() {
        byte volt = (byte)0x81;
        return (response & volt) == volt;
    }
    public boolean isUplinkFifoEmpty() {
        byte volt = (byte)0x82;
        return (response & volt) == volt;
    }
    public boolean isUplinkFifoOverflow() {
        byte volt = (byte)0x84;
        return (response & volt) == volt;
    }
    public boolean isInsufficientPowerToSourceLoad() {
        byte volt = (byte)0x88;
        return (response & volt) == volt;
    }
    public boolean isVoltageOnXVddDrop() {
        byte volt = (byte)0x90;
        return (response & volt) == volt;
    }
    public boolean isUartFail() {
        byte volt = (byte)0xa0;
        return (response & volt) == volt;
    }
}
