/*
 * Holds byte constants for the chip's response and command flags, and getName turns a response
 * byte into readable error names. UartProvider polls for as long as a response byte carries both
 * B_NAK and B_NAK_UL_FIFO_EMP.
 */
package th.co.welsaza.module.nfc.sic4310;

/**
 * Response flag bits. The C_ values overlap the B_NAK_ bit values, and getName only reports the
 * B_NAK_ names.
 */
public class Flag {

    public static final byte NULL = 0;
    public static final byte B_ACK = 0x1A;
    /**
     * The cast makes this -128 as a byte. The mask tests in getName still work, because flag and
     * mask sign-extend the same way when widened to int.
     */
    public static final byte B_NAK = (byte) 0x80;
    public static final byte C_FLUSH_TX_FIFO = 0x01;
    public static final byte C_FLUSH_RX_FIFO = 0x02;
    public static final byte C_CLEAR_PWR_LOW_FLAG = 0x04;
    public static final byte C_CLEAR_XVDD_DROP_FLAG = 0x08;
    public static final byte C_CLEAR_OSC_STOP_FLAG = 0x10;
    public static final byte B_NAK_DL_FIFO_OVF = 0x01;
    public static final byte B_NAK_UL_FIFO_EMP = 0x02;
    public static final byte B_NAK_UL_FIFO_OVF = 0x04;
    public static final byte B_NAK_RSPW_LOW = 0x08;
    public static final byte B_NAK_XVDD_DROP = 0x10;
    public static final byte B_NAK_UART_FAIL = 0x20;


    /**
     * Only exactly 0x1A is B_ACK. With the 0x80 bit set, every error bit that is set is listed,
     * joined by "/". Example: 0x83 gives "DL_FIFO_OVF/UL_FIFO_EMP". 0x80 alone gives an empty
     * string. Anything else gives "NULL".
     */
    public String getName(byte flag) {
        // 0x1A has bit 7 clear, so an ACK can never also be read as a NAK.
        switch (flag) {
            case B_ACK:
                return "B_ACK";
            default:
                String names = "";
                byte mask = B_NAK;
                // Without bit 7, any other byte gives "NULL". This includes 0x00 and lone error
                // bits such as 0x02.
                if ((flag & mask) == mask) {
                    mask = B_NAK_DL_FIFO_OVF;
                    if ((flag & mask) == mask) {
                        // A "/" is added only after a name is already present, so the result never
                        // starts with a separator.
                        names = names.isEmpty() ? names : names + "/";
                        names = names + "DL_FIFO_OVF";
                    }
                    mask = B_NAK_UL_FIFO_EMP;
                    if ((flag & mask) == mask) {
                        names = names.isEmpty() ? names : names + "/";
                        names = names + "UL_FIFO_EMP";
                    }
                    mask = B_NAK_UL_FIFO_OVF;
                    if ((flag & mask) == mask) {
                        names = names.isEmpty() ? names : names + "/";
                        names = names + "UL_FIFO_OVF";
                    }
                    mask = B_NAK_RSPW_LOW;
                    if ((flag & mask) == mask) {
                        names = names.isEmpty() ? names : names + "/";
                        // This bit is reported as PWR_LOW, not by its constant's name.
                        names = names + "PWR_LOW";
                    }
                    mask = B_NAK_XVDD_DROP;
                    if ((flag & mask) == mask) {
                        names = names.isEmpty() ? names : names + "/";
                        names = names + "XVDD_DROP";
                    }
                    mask = B_NAK_UART_FAIL;
                    if ((flag & mask) == mask) {
                        names = names.isEmpty() ? names : names + "/";
                        names = names + "UART_FAIL";
                    }
                    // Bit 0x40 is never tested, so 0xC0 also gives an empty string.
                    return names;
                }
                return "NULL";
        }
    }
}
