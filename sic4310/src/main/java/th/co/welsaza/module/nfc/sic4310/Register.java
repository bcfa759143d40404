/*
 * Register map for the Sic4310: the byte address of each register on page 0x10, a readable name
 * and an access type for each address, and the singleton that RegisterProvider serves.
 * getRegisterPage passes the page to the parent. Any address not listed in the switches, such as
 * 0x02 or anything above 0x0E, maps to the name "RFU" and to RegisterType.RFU.
 */
package th.co.welsaza.module.nfc.sic4310;

import th.co.welsaza.module.nfc.SicChip;
import th.co.welsaza.module.nfc.providers.RegisterProvider;

public class Register extends RegisterProvider {

    private static final String TAG = Register.class.getSimpleName();

    /**
     * Returned by getRegisterPage; the byte constants below are addresses within this page.
     */
    public static final int REGISTER_PAGE = 0x10;
    public static final byte UART_STATUS = 0x00;
    public static final byte POWER_STATUS = 0x01;
    public static final byte TRXRU_RESPONSE_TIME = 0x03;
    public static final byte UART_BYTE_CONFIGURATION = 0x04;
    public static final byte UART_DIVISOR_M = 0x05;
    public static final byte UART_DIVISOR_N = 0x06;
    public static final byte OSC_TUNING = 0x07;
    public static final byte GPIO_DIRECTION = 0x08;
    public static final byte GPIO_MODE = 0x09;
    public static final byte GPIO_OUT = 0x0A;
    public static final byte GPIO_IN = 0x0B;
    public static final byte GPIO_PU = 0x0C;
    public static final byte PERIPHERAL_CONFIG = 0x0D;
    public static final byte PERIPHERAL_ADJUSTMENT = 0x0E;

    /**
     * Holds the first created instance; later getInstance calls ignore their argument, and
     * creation is not synchronized.
     */
    private static Register instance;

    private Register(SicChip chip) {
        super(chip);
    }

    public static Register getInstance(SicChip chip) {
        if (instance == null) {
            instance = new Register(chip);
        }
        return instance;
    }

    /**
     * The byte constants widen to int in the case labels, so an address must be passed as its
     * plain value from 0x00 to 0x0E to match.
     */
    public static String getName(int address) {
        switch (address) {
            case UART_STATUS:
                return "UartProvider StatusProvider";
            case POWER_STATUS:
                return "Power StatusProvider";
            case TRXRU_RESPONSE_TIME:
                return "TRxRU Response Time";
            case UART_BYTE_CONFIGURATION:
                return "UartProvider Byte Configuration";
            case UART_DIVISOR_M:
                return "UartProvider Divisor M";
            case UART_DIVISOR_N:
                return "UartProvider Divisor N";
            case OSC_TUNING:
                return "OSC Tuning";
            case GPIO_DIRECTION:
                return "GpioProvider Direction";
            case GPIO_MODE:
                return "GpioProvider Mode";
            case GPIO_OUT:
                return "GpioProvider Output";
            case GPIO_IN:
                return "GpioProvider Input";
            case GPIO_PU:
                return "GpioProvider Pull-up";
            case PERIPHERAL_CONFIG:
                return "Provider Config";
            case PERIPHERAL_ADJUSTMENT:
                return "Provider Adjustment";
            default:
                return "RFU";
        }
    }

    /**
     * Three addresses are read-only status registers and OSC_TUNING alone is plain read-write. The
     * other ten named addresses are configuration registers, which include every register that
     * UartProvider and Gpio write.
     */
    public static RegisterType getRegisterType(int address) {
        switch (address) {
            case UART_STATUS:
            case POWER_STATUS:
            case GPIO_IN:
                return RegisterType.READ_ONLY_STATUS;
            case OSC_TUNING:
                return RegisterType.READ_WRITE;
            case TRXRU_RESPONSE_TIME:
            case UART_BYTE_CONFIGURATION:
            case UART_DIVISOR_M:
            case UART_DIVISOR_N:
            case GPIO_DIRECTION:
            case GPIO_MODE:
            case GPIO_OUT:
            case GPIO_PU:
            case PERIPHERAL_CONFIG:
            case PERIPHERAL_ADJUSTMENT:
                return RegisterType.READ_WRITE_CONFIG;
            default:
                return RegisterType.RFU;
        }
    }

    /**
     * RegisterProvider gets this page through the override rather than through the static field.
     */
    @Override
    protected int getRegisterPage() {
        return REGISTER_PAGE;
    }

}
