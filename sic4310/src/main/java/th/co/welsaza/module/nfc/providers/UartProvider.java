/*
 * Reads and writes a chip's UART settings through the register object inherited from Provider, and
 * moves UART data by passing command packages to the SicChip's autoTransceive. Register addresses,
 * field masks, shift amounts and option values live in static fields that this class reads but
 * does not assign, so they hold zero until something else sets them. Baud rate is stored as two
 * divisors, M and N, derived from SPEED_OF_UART. Builder gathers baud rate, stop length, parity
 * and mode, and build applies them through initUART. Methods that write settings in several steps
 * turn auto-disconnect off and then restore the caller's setting.
 */
package th.co.welsaza.module.nfc.providers;

import th.co.welsaza.module.nfc.Provider;
import th.co.welsaza.module.nfc.SicChip;
import th.co.welsaza.module.nfc.sic4310.Flag;
import th.co.welsaza.module.nfc.sic4310.Register;
import th.co.welsaza.module.utils.PackageUtils;

public abstract class UartProvider extends Provider {

    private static final String TAG = UartProvider.class.getSimpleName();

    /**
     * The size limit passed to PackageUtils for every send package built by the static helpers.
     */
    public static int MAX_SIZE_FIFO;

    // UART Configuration
    public static int STOP_BITS;
    public static int PARITY;
    /**
     * Mask for the exponent field in the response-time register; the exponent sits
     * TRxRURespTimeShiftBit bits up.
     */
    public static int TRXRU_RESPONSE_TIME;
    public static int DIVISOR_M;
    public static int DIVISOR_N;
    // Stop Length
    public static int StopBits_1;
    public static int StopBits_2;
    // Parity
    public static int Parity_None;
    public static int Parity_Space;
    public static int Parity_Mask;
    public static int Parity_Even;
    public static int Parity_Odd;
    // UART Mode
    public static int Mode_Rx;
    public static int Mode_Tx;
    public static int Mode_RTS;
    public static int Mode_CTS;

    protected static byte ADDRESS_TRXRU_RESPONSE_TIME;
    protected static byte ADDRESS_UART_BYTE_CONFIGURATION;
    protected static byte ADDRESS_UART_DIVISOR_M;
    protected static byte ADDRESS_UART_DIVISOR_N;

    /**
     * The clock value that is divided by M*N to give the baud rate.
     */
    protected static int SPEED_OF_UART;
    protected static int TRxRURespTimeShiftBit;

    private SicChip mChip;

    /**
     * Passes the chip's register to Provider so that mRegister is ready before any getter or
     * setter runs.
     */
    protected UartProvider(SicChip chip) {
        super(chip.getRegister());
        mChip = chip;
    }

    public abstract byte getMode();

    public abstract void setMode(int UART_Mode);

    /**
     * Reads both divisor registers under their masks. N below 2 returns -1, and M read as 0 counts
     * as 64. If SPEED_OF_UART is 4,800,000 and the registers hold M=8 and N=25, the result is
     * 4,800,000/200 = 24,000.
     */
    public int getBaudRate() {
        int m = mRegister.readBuffer(ADDRESS_UART_DIVISOR_M) & DIVISOR_M;
        int n = mRegister.readBuffer(ADDRESS_UART_DIVISOR_N) & DIVISOR_N;
        if(n < 2) {
            return (-1);
        }
        if(m == 0) {
            m = 64;
        }
        return SPEED_OF_UART / (m * n);
    }

    /**
     * Halves the divisor and doubles M until the divisor is at most 48. With
     * SPEED_OF_UART/baudRate = 200: 100 with M=2, 50 with M=4, 25 with M=8, so M=8 and N=25 are
     * written. Each halving drops odd remainders, and a baudRate of 0 throws ArithmeticException.
     */
    public void setBaudRate(int baudRate) {
        int m = 1;
        int div = SPEED_OF_UART / baudRate;
        while(div > 48) {
            div >>= 1;
            m <<= 1;
        }
        mRegister.write(
            new byte[][] {
                new byte[] {ADDRESS_UART_DIVISOR_M, (byte) m},
                new byte[] {ADDRESS_UART_DIVISOR_N, (byte) div}
            }
        );
    }

    public byte getStopLength() {
        return (byte) (mRegister.readBuffer(ADDRESS_UART_BYTE_CONFIGURATION) & STOP_BITS);
    }

    public void setStopLength(int UART_StopLen) {
        mRegister.writeParams(ADDRESS_UART_BYTE_CONFIGURATION, STOP_BITS, UART_StopLen);
    }

    public byte getParity() {
        return (byte) (mRegister.readBuffer(ADDRESS_UART_BYTE_CONFIGURATION) & PARITY);
    }

    public void setParity(int UART_Parity) {
        mRegister.writeParams(ADDRESS_UART_BYTE_CONFIGURATION, PARITY, UART_Parity);
    }

    /**
     * Masks the register, shifts the exponent down and returns 2 to that power; an exponent of 7
     * gives 128. This matches what setTrxRuResponseTime returns.
     */
    public int getTrxRuResponseTime() {
        int time = mRegister.readBuffer(ADDRESS_TRXRU_RESPONSE_TIME);
        time = (time & TRXRU_RESPONSE_TIME) >> TRxRURespTimeShiftBit;
        return (int) Math.pow(2, time);
    }

    /**
     * Rounds time up to a power of two. Example: 100 gives log2 ≈ 6.64, which becomes 7. The
     * exponent is shifted left by TRxRURespTimeShiftBit into the TRXRU_RESPONSE_TIME field, cut to
     * the field's bits, and written. The chip timeout is 2^(the exponent kept) plus 128, and
     * 2^(the exponent kept) is what this returns.
     */
    public int setTrxRuResponseTime(int time) {
        int timeoutParam = ((int) Math.ceil(Math.log(time) / Math.log(2)) << TRxRURespTimeShiftBit) & TRXRU_RESPONSE_TIME;
        int exponent = timeoutParam >> TRxRURespTimeShiftBit;
        mRegister.write(ADDRESS_TRXRU_RESPONSE_TIME, timeoutParam);
        int actualTime = (int) Math.pow(2, exponent);
        mChip.setTimeout(actualTime + 128);
        return actualTime;
    }

    /**
     * Splits the data into packages and sends them all in one exchange; the result is whatever
     * autoTransceive returns.
     */
    public byte[] send(byte[]... data) {
        return mChip.autoTransceive(getMultiPackage_TxRu(data));
    }

    public byte[] receive() {
        return mChip.autoTransceive(getPackage_RxUr());
    }

    /**
     * Sends the clear-flags package and a receive package in one exchange and discards the reply.
     */
    public void clearFifo() {
        mChip.autoTransceive(new byte[][] {Register.getPackage_ClearFlags(), getPackage_RxUr()});
    }

    @Deprecated
    public byte[] TxRuTranceiver(int ncmd, byte[] data) {
        return txRuTranceiver(ncmd, data);
    }

    /**
     * Because && short-circuits, ncmd only counts down on responses that carry both B_NAK and
     * B_NAK_UL_FIFO_EMP. An empty or null receive ends the call with null.
     */
    public byte[] txRuTranceiver(int ncmd, byte[] data) {
        // Sends the data and ignores the return value; the loop below polls for the reply.
        mChip.autoTransceive(false, getMultiPackage_TxRu(data));
        byte[] rxBuffer;
        byte flag = (byte) (Flag.B_NAK | Flag.B_NAK_UL_FIFO_EMP);
        // Poll again while both flag bits are set, at most ncmd more times
        do {
            rxBuffer = receive();
            if(rxBuffer == null || rxBuffer.length < 1) {
                return null;
            }
        } while ((rxBuffer[0] & flag) == flag && ncmd-- > 0);
        return rxBuffer;
    }

    @Deprecated
    public byte[] TrxRuTranceiver(byte[] data) {
        return trxRuTranceiver(data);
    }

    /**
     * Unlike the timed overload, this leaves the response-time register and the chip timeout
     * unchanged.
     */
    public byte[] trxRuTranceiver(byte[] data) {
        return mChip.autoTransceive(getMultiPackage_TrxRu(data));
    }

    @Deprecated
    public byte[] TrxRuTranceiver(int time, byte[] data) {
        return trxRuTranceiver(time, data);
    }

    /**
     * Uses the same rounding as setTrxRuResponseTime. Time 1000 gives log2 ≈ 9.97, rounded up to
     * 10, so 2^10 = 1024 and a timeout of 1152, provided the field mask keeps 10. Auto-disconnect
     * is off only for the register write and the timeout update, and is restored before the
     * exchange.
     */
    public byte[] trxRuTranceiver(int time, byte[] data) {
        int timeoutParam = ((int) Math.ceil(Math.log(time) / Math.log(2)) << TRxRURespTimeShiftBit) & TRXRU_RESPONSE_TIME;
        int exponent = timeoutParam >> TRxRURespTimeShiftBit;
        boolean autoDisconnect = mChip.isAutoDisconnect();
        mChip.setAutoDisconnect(false);
        mRegister.write(ADDRESS_TRXRU_RESPONSE_TIME, timeoutParam);
        int actualTime = (int) Math.pow(2, exponent);
        mChip.setTimeout(actualTime + 128);
        mChip.setAutoDisconnect(autoDisconnect);
        return mChip.autoTransceive(getMultiPackage_TrxRu(data));
    }

    /**
     * Nothing is written to the chip until build is called on the returned Builder.
     */
    public Builder init() {
        return new Builder(this);
    }

    /**
     * The divisor split matches setBaudRate. If anything throws, the exception is only printed,
     * the saved auto-disconnect setting is restored, and setMode is skipped.
     */
    private void initUART(int baudRate, int UART_StopLen, int UART_Parity, int UART_Mode) {
        // Captured before the try so that the catch block can restore it.
        boolean autoDisconnect = mChip.isAutoDisconnect();
        try {
            mChip.setAutoDisconnect(false);
            int UARTRateDiv = SPEED_OF_UART / baudRate;
            int UARTRateDivM = 1;
            while(UARTRateDiv > 48) {
                UARTRateDiv >>= 1;
                UARTRateDivM <<= 1;
            }
            // One write sets all three registers. Stop length and parity are masked and ORed into
            // a single byte, so the whole configuration byte is replaced, unlike setStopLength and
            // setParity.
            mRegister.write(
                new byte[][] {
                    new byte[] {ADDRESS_UART_BYTE_CONFIGURATION, (byte) ((UART_StopLen & STOP_BITS) | (UART_Parity & PARITY))},
                    new byte[] {ADDRESS_UART_DIVISOR_M, (byte) UARTRateDivM},
                    new byte[] {ADDRESS_UART_DIVISOR_N, (byte) UARTRateDiv}
                }
            );
            // Restored before setMode, so setMode runs under the caller's auto-disconnect setting.
            mChip.setAutoDisconnect(autoDisconnect);
            setMode(UART_Mode);
        } catch (Exception e) {
            e.printStackTrace();
            mChip.setAutoDisconnect(autoDisconnect);
        }
    }

    /* >>>>>>>>>>>>>> Static methods <<<<<<<<<<<<<<<<<<< */

    public static byte[] getSinglePackage_TxRu(byte[] data) {
        // Builds a single package, passing MAX_SIZE_FIFO as its limit.
        return PackageUtils.getInstance().getPackageLimited((byte) 0xB1, data, MAX_SIZE_FIFO);
    }

    public static byte[][] getMultiPackage_TxRu(byte[]... data) {
        return PackageUtils.getInstance().getPackageSplit((byte) 0xB1, data, MAX_SIZE_FIFO);
    }

    /**
     * Returns a new array on each call, so callers may change it without affecting other callers.
     */
    public static byte[] getPackage_RxUr() {
        return new byte[] {(byte) 0xB2, 0x00};
    }

    public static byte[] getSinglePackage_TrxRu(byte[] data) {
        return PackageUtils.getInstance().getPackageLimited((byte) 0xB3, data, MAX_SIZE_FIFO);
    }

    public static byte[][] getMultiPackage_TrxRu(byte[]... data) {
        // Takes two prefix bytes, where getMultiPackage_TxRu takes one.
        return PackageUtils.getInstance().getPackageSplit((byte) 0xB1, (byte) 0xB3, data, MAX_SIZE_FIFO);
    }

    /**
     * An inner class, so it also holds its enclosing provider; init passes this, so iUart and that
     * enclosing instance are the same object.
     */
    public class Builder {
        private UartProvider iUart;
        private int baudRate;
        private int stopLen;
        private int parity;
        private int mode;

        /**
         * Defaults are 115200 baud, StopBits_1, Parity_None and Mode_Rx | Mode_Tx. These static
         * option values are read when the builder is created, so they must be assigned before init
         * is called.
         */
        Builder(UartProvider iUart) {
            this.iUart = iUart;
            this.baudRate = 115200;
            this.stopLen = StopBits_1;
            this.parity = Parity_None;
            this.mode = Mode_Rx | Mode_Tx;
        }

        public Builder setBaudRate(int baudRate) {
            this.baudRate = baudRate;
            return this;
        }

        public Builder setStopLength(int stopLen) {
            this.stopLen = stopLen;
            return this;
        }

        public Builder setParity(int parity) {
            this.parity = parity;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        /**
         * Applies the stored values every time it is called; the builder can be reused.
         */
        public void build() {
            iUart.initUART(baudRate, stopLen, parity, mode);
        }
    }
}
