package th.co.welsaza.module.nfc.sic4310;

import th.co.welsaza.module.nfc.Define;
import th.co.welsaza.module.nfc.SicChip;
import th.co.welsaza.module.nfc.providers.StatusProvider;

/**
 * UART flags read from the UART_STATUS register at address 0x0, and power flags from the
 * POWER_STATUS register at address 0x1.
 */
public class Status extends StatusProvider {

    public static final byte CTS                    = Define.BIT5;   //                                true = External UART Ready to Accept Data
    public static final byte RTS                    = Define.BIT4;   //                                true = Uplink FIFO Ready to Accept Data
    public static final byte DL_FF_EMT              = Define.BIT3;   //                                true = Downlink FIFO Empty
    public static final byte DL_FF_OVF              = Define.BIT2;   //                                true = Downlink FIFO Overflow Occurred
    public static final byte UL_FF_EMT              = Define.BIT1;   //                                true = Uplink FIFO Empty
    public static final byte UL_FF_OVF              = Define.BIT0;   //                                true = Uplink FIFO Overflow
    /**
     * Same bit as DL_FF_EMT; it is told apart only by being tested against getPowerStatus rather
     * than getUARTStatus.
     */
    public static final byte UART_RDY               = Define.BIT3;   //                                true = Power Ready on POWER_STATUS Register

    private static final String TAG = Status.class.getName();
    private static Status instance;

    private Status(SicChip chip) {
        super(chip);
    }

    /**
     * The first caller's chip is kept; the argument of later calls is ignored.
     */
    public static Status getInstance(SicChip chip) {
        if (instance == null) {
            instance = new Status(chip);
        }
        return instance;
    }

    @Override
    protected void setRegisterAddress() {
        ADDRESS_POWER_STATUS                = Register.POWER_STATUS;
    }

    @Override
    protected void setDefaultBit() {
        SCAP_RDY                            = Define.BIT4;   //                                true = Supply Capacitor Ready
        XVDD_RDY                            = Define.BIT2;   //                                true = XVDD is within minimum operating range
        RSPW_RDY                            = Define.BIT1;   //                                true = Power Ready Output on Power Ready pin
        LDO_ON                              = Define.BIT0;
    }

    /**
     * May return null; every check below then returns false, so a failed read looks the same as a
     * clear flag.
     */
    public Byte getUARTStatus() {
        return getStatus(Register.UART_STATUS);
    }

    public boolean isPowerUARTReady() {
        Byte status = getPowerStatus(); return null != status && (status & UART_RDY) == UART_RDY;
    }

    public boolean isExternalUARTReady() {
        // Each check does its own register read, so two checks in a row can see different
        // snapshots; read once and mask yourself to compare flags.
        Byte status = getUARTStatus(); return null != status && (status & CTS) == CTS;
    }

    public boolean isUplinkFIFOReady() {
        Byte status = getUARTStatus(); return null != status && (status & RTS) == RTS;
    }

    public boolean isDownlinkFIFOEmpty() {
        Byte status = getUARTStatus(); return null != status && (status & DL_FF_EMT) == DL_FF_EMT;
    }

    public boolean isDownlinkFIFOOverflow() {
        Byte status = getUARTStatus(); return null != status && (status & DL_FF_OVF) == DL_FF_OVF;
    }

    public boolean isUplinkFIFOEmpty() {
        Byte status = getUARTStatus(); return null != status && (status & UL_FF_EMT) == UL_FF_EMT;
    }

    public boolean isUplinkFIFOOverflow() {
        Byte status = getUARTStatus(); return null != status && (status & UL_FF_OVF) == UL_FF_OVF;
    }
}
