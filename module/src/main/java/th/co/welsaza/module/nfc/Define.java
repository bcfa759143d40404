package th.co.welsaza.module.nfc;

/**
 * Bit masks shared by the chip helpers.
 */
public interface Define {

    int BIT0 = 0x01,
        BIT1 = 0x02,
        BIT2 = 0x04,
        BIT3 = 0x08,
        BIT4 = 0x10,
        BIT5 = 0x20,
        BIT6 = 0x40,
        BIT7 = 0x80;

    class Bit {

        /**
         * The byte with the given bit positions (0..7) set. Example: parseBit(5, 4) gives 0x30, and
         * parseBit() gives 0.
         */
        public static byte parseBit(int... positions) {
            int bits = 0;
            for (int position : positions) {
                bits |= 1 << position;
            }
            return (byte) bits;
        }
    }
}
