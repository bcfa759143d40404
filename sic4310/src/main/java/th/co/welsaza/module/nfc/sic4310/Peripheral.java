package th.co.welsaza.module.nfc.sic4310;

import th.co.welsaza.module.nfc.Define;
import th.co.welsaza.module.nfc.Provider;
import th.co.welsaza.module.nfc.SicChip;

/**
 * Single shared instance. Its registers are the fixed Register.PERIPHERAL_CONFIG and
 * PERIPHERAL_ADJUSTMENT addresses.
 */
public class Peripheral extends Provider {

    /**
     * The power level is a two-bit field, bits 5–4, so four levels are possible. The other CONFIG_
     * masks are single bits in the same register.
     */
    public static final byte CONFIG_PW_LV = Define.Bit.parseBit(5, 4);        // Power level bits
    public static final byte CONFIG_PWCHK_EN = Define.Bit.parseBit(2);      // Power check enable bit
    public static final byte CONFIG_LDO_EN = Define.Bit.parseBit(1);        // 0 : Disables LDO regulator, 1 : Enables LDO regulator
    public static final byte CONFIG_OSC_EN = Define.Bit.parseBit(0);        // 0: Disables UART oscillator, 1 : Enables UART oscillator

    public static final byte ADJUSTMENT_LDO_D_LV = Define.Bit.parseBit(2);    // LDO regulator drop voltage level
    public static final byte ADJUSTMENT_RFLM_LV = Define.Bit.parseBit(1);    // RFIN voltage limit level
    public static final byte ADJUSTMENT_RESP_2B_FLAG = Define.Bit.parseBit(0); // 2-byte response flag (Header + 1-Byte Ext. Flag)

    /**
     * Each value is already shifted into its field's position. Pass these constants to the
     * setters, not raw level numbers such as 0–3.
     */
    public static final byte PowerLv_500_UA = Define.Bit.parseBit();          // Power level up to 500uA
    public static final byte PowerLv_1250_UA = Define.Bit.parseBit(4);        // Power level up to 1250uA
    public static final byte PowerLv_2500_UA = Define.Bit.parseBit(5);        // Power level up to 2500uA
    public static final byte PowerLv_5000_UA = Define.Bit.parseBit(5, 4);     // Power level up to 5000uA
    public static final byte PowerCheck_Disable = Define.Bit.parseBit();
    public static final byte PowerCheck_Enable = Define.Bit.parseBit(2);
    public static final byte LDO_Disable = Define.Bit.parseBit();
    public static final byte LDO_Enable = Define.Bit.parseBit(1);
    public static final byte OSC_Disable = Define.Bit.parseBit();
    public static final byte OSC_Enable = Define.Bit.parseBit(0);
    public static final byte LDODropLv_2_4 = Define.Bit.parseBit();           // LDO drop level 2.4V
    public static final byte LDODropLv_2_7 = Define.Bit.parseBit(2);          // LDO drop level 2.7V
    public static final byte RFLimitLv_5_2 = Define.Bit.parseBit();           // RFIN limitation voltage level about 5.2V
    public static final byte RFLimitLv_6_5 = Define.Bit.parseBit(1);          // RFIN limitation voltage level about 6.5V
    public static final byte RespBitFlag_1 = Define.Bit.parseBit();           // 1-byte response flag
    public static final byte RespBitFlag_2 = Define.Bit.parseBit(0);          // 2-byte response flag (Header + Ext Flag)


    private static final String TAG = Peripheral.class.getName();

    private static Peripheral instance;

    private Peripheral(SicChip chip) {
        super(chip.getRegister());
    }

    public static Peripheral getInstance(SicChip chip) {
        if (instance == null) {
            instance = new Peripheral(chip);
        }
        return instance;
    }

    /**
     * Left empty because addresses come from Register constants, not per-instance fields.
     */
    @Override
    protected void setRegisterAddress() { }

    @Override
    protected void setDefaultBit() { }

    /**
     * PW_Level is applied under the CONFIG_PW_LV mask and should be one of the PowerLv_ constants.
     */
    public void setPowerLevel(int PW_Level) {
        mRegister.writeParams(Register.PERIPHERAL_CONFIG, CONFIG_PW_LV, PW_Level);
    }

    /**
     * Enables or disables the power check.
     */
    public void setPowerCheckEnabled(boolean enabled) {
        // Only the power-check bit changes. The other PERIPHERAL_CONFIG bits are passed through
        // writeParams under their own masks.
        if (enabled) {
            mRegister.writeParams(Register.PERIPHERAL_CONFIG, CONFIG_PWCHK_EN, PowerCheck_Enable);
        } else {
            mRegister.writeParams(Register.PERIPHERAL_CONFIG, CONFIG_PWCHK_EN, PowerCheck_Disable);
        }
    }

    public void setLDORegulatorEnabled(boolean enabled) {
        if (enabled) {
            mRegister.writeParams(Register.PERIPHERAL_CONFIG, CONFIG_LDO_EN, LDO_Enable);
        } else {
            mRegister.writeParams(Register.PERIPHERAL_CONFIG, CONFIG_LDO_EN, LDO_Disable);
        }
    }

    public void setUARTOscillatorEnabled(boolean enabled) {
        if (enabled) {
            mRegister.writeParams(Register.PERIPHERAL_CONFIG, CONFIG_OSC_EN, OSC_Enable);
        } else {
            mRegister.writeParams(Register.PERIPHERAL_CONFIG, CONFIG_OSC_EN, OSC_Disable);
        }
    }

    /**
     * Expects LDODropLv_2_4 or LDODropLv_2_7.
     */
    public void setVoltageDropLevel(int LDO_DropLevel) {
        mRegister.writeParams(Register.PERIPHERAL_ADJUSTMENT, ADJUSTMENT_LDO_D_LV, LDO_DropLevel);
    }

    /**
     * Expects RFLimitLv_5_2 or RFLimitLv_6_5.
     */
    public void setRFLimiterLevel(int RFLM_Level) {
        mRegister.writeParams(Register.PERIPHERAL_ADJUSTMENT, ADJUSTMENT_RFLM_LV, RFLM_Level);
    }

    /**
     * Expects RespBitFlag_1 or RespBitFlag_2.
     */
    public void setResponseFlags(int RESP_Flag) {
        mRegister.writeParams(Register.PERIPHERAL_ADJUSTMENT, ADJUSTMENT_RESP_2B_FLAG, RESP_Flag);
    }
}
