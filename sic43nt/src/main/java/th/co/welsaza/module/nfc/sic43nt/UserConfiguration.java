/*
 * Edits the chip's configuration pages and key pages, 0x29 to 0x30, through the EepromProvider
 * helpers writeByte, writeBit and write. The constants come in three kinds: a BYTE__ index picks a
 * byte within a page, a BIT__ mask picks a field within that byte, and the value constants listed
 * beside each mask are the settings that field can take. Each setter passes a page, byte index,
 * mask and value to writeBit, or a whole byte or page to writeByte or write. Setters that cover
 * several fields or pages issue one write per field, in the order shown.
 */
package th.co.welsaza.module.nfc.sic43nt;

import th.co.welsaza.module.nfc.Define;
import th.co.welsaza.module.nfc.SicChip;
import th.co.welsaza.module.nfc.providers.EepromProvider;

/**
 * User configuration zone memory
 */
public class UserConfiguration extends EepromProvider {

    private static UserConfiguration instance;

    /**
     * Only the first call creates the object. The chip passed on any later call is ignored, so all
     * callers share the instance bound to the first chip.
     */
    public static UserConfiguration getInstance(SicChip sicChip) {
        if (instance == null) {
            instance = new UserConfiguration(sicChip);
        }
        return instance;
    }

    protected UserConfiguration(SicChip sicChip) {
        super(sicChip);
    }

    /**
     * Pages 0x29 and 0x2A hold configuration bytes. Pages 0x2B to 0x30 hold the password, its
     * acknowledge, the ten-byte key spread over three pages, and the initial vector.
     */
    public static final byte PAGE_CONFIGURATION_0 = 0x29;
    public static final byte PAGE_CONFIGURATION_1 = 0x2A;
    public static final byte PAGE_PASSWORD = 0x2B;
    public static final byte PAGE_PASSWORD_ACK = 0x2C;
    public static final byte PAGE_KEY_9_6 = 0x2D;
    public static final byte PAGE_KEY_5_2 = 0x2E;
    public static final byte PAGE_KEY_1_0 = 0x2F;
    public static final byte PAGE_INIT_VECTOR = 0x30;
    // Configuration_0
    public static final byte BYTE__FDP = 0x00;
    /**
     * Together with BYTE__FDP at index 0, these index the four bytes of page 0x29.
     */
    public static final byte BYTE__Tdata0 = 0x01;
    public static final byte BYTE__DYN_PAGE_PTR = 0x02;
    public static final byte BYTE__Auth0 = 0x03;
    // FDP
    public static final byte BIT__FDP__FDT = Define.Bit.parseBit(1, 0);
    public static final byte BIT__FDP__SleepEN = Define.Bit.parseBit(3);
    public static final byte BIT__FDP__DynBytePtr = Define.Bit.parseBit(5, 4);
    // FDT
    public static final byte FDT__NoFieldDetect = Define.Bit.parseBit();
    /**
     * FDT__FieldPresent is built from the same bits as the BIT__FDP__FDT mask.
     */
    public static final byte FDT__1stSOF = Define.Bit.parseBit(0);
    public static final byte FDT__Select = Define.Bit.parseBit(1);
    public static final byte FDT__FieldPresent = Define.Bit.parseBit(1, 0);
    // SleepEN
    public static final byte SleepEN__Disable = Define.Bit.parseBit();
    public static final byte SleepEN__Enable = Define.Bit.parseBit(3);

    // Configuration_1
    public static final byte BYTE__Protection = 0x00;
    /**
     * Together with BYTE__Protection at index 0, these index the four bytes of page 0x2A.
     */
    public static final byte BYTE__Tdata1 = 0x01;
    public static final byte BYTE__RFDCFG = 0x02;
    public static final byte BYTE__MEMCFG = 0x03;
    // Protection
    public static final byte BIT__Protection__AUTHLIM = Define.Bit.parseBit(2, 1, 0);
    public static final byte BIT__Protection__CFGLOCK = Define.Bit.parseBit(6);
    public static final byte BIT__Protection__PROT = Define.Bit.parseBit(7);
    // Authen Limitation
    public static final byte AUTHLIM__Unlimited = Define.Bit.parseBit();
    /**
     * The AUTHLIM values count up through the three-bit field, and Limit_7 is built from the same
     * bits as the AUTHLIM mask.
     */
    public static final byte AUTHLIM__Limit_1 = Define.Bit.parseBit(0);
    public static final byte AUTHLIM__Limit_2 = Define.Bit.parseBit(1);
    public static final byte AUTHLIM__Limit_3 = Define.Bit.parseBit(1, 0);
    public static final byte AUTHLIM__Limit_4 = Define.Bit.parseBit(2);
    public static final byte AUTHLIM__Limit_5 = Define.Bit.parseBit(2, 0);
    public static final byte AUTHLIM__Limit_6 = Define.Bit.parseBit(2, 1);
    public static final byte AUTHLIM__Limit_7 = Define.Bit.parseBit(2, 1, 0);
    // CfgLock
    public static final byte CFGLOCK__Unlock = Define.Bit.parseBit();
    public static final byte CFGLOCK__Locked = Define.Bit.parseBit(6);
    // Prot
    public static final byte PROT__WriteProtection = Define.Bit.parseBit();
    public static final byte PROT__ReadWriteProtection = Define.Bit.parseBit(7);
    // RFD Config
    public static final byte BIT__RFDCFG__AutoProgTamper = Define.Bit.parseBit(1);
    public static final byte BIT__RFDCFG__OutputType = Define.Bit.parseBit(2);
    public static final byte BIT__RFDCFG__TamperST = Define.Bit.parseBit(3);
    public static final byte BIT__RFDCFG__TamperMD = Define.Bit.parseBit(4);
    public static final byte BIT__RFDCFG__TamperConf = Define.Bit.parseBit(6, 5);
    public static final byte BIT__RFDCFG__AutoDetEn = Define.Bit.parseBit(7);
    // bit 0 set as reserved
    //  AutoProgTamper
    public static final byte AutoProgTamper__Disable = Define.Bit.parseBit();
    public static final byte AutoProgTamper__Enable = Define.Bit.parseBit(1);
    //OutputType
    public static final byte OutputType__OpenDrain = Define.Bit.parseBit();
    public static final byte OutputType__PushPull = Define.Bit.parseBit(2);
    //TamperST
    public static final byte TamperST__Continuous = Define.Bit.parseBit();
    public static final byte TamperST__PowerUpOnly = Define.Bit.parseBit(3);
    //TamperMD
    public static final byte TamperMD__RfDetecionMode = Define.Bit.parseBit();
    public static final byte TamperMD__TamperMode = Define.Bit.parseBit(4);
    // TamperConf (supply current)
    public static final byte TamperConf__6_4_uA = Define.Bit.parseBit();
    /**
     * TamperConf__0_8_uA is built from the same two bits as the TamperConf mask.
     */
    public static final byte TamperConf__3_2_uA = Define.Bit.parseBit(5);
    public static final byte TamperConf__1_6_uA = Define.Bit.parseBit(6);
    public static final byte TamperConf__0_8_uA = Define.Bit.parseBit(6, 5);
    // AutoDetEn
    public static final byte AutoDetEn__Manual = Define.Bit.parseBit();
    public static final byte AutoDetEn__AutoDetect = Define.Bit.parseBit(7);

    // MEM Config
    public static final byte BIT__MEMCFG__144_LockF = Define.Bit.parseBit(2);
    public static final byte BIT__MEMCFG__DYN_RLC_EN = Define.Bit.parseBit(3);
    public static final byte BIT__MEMCFG__DYN_TMP_EN = Define.Bit.parseBit(4);
    public static final byte BIT__MEMCFG__DYN_UID_EN = Define.Bit.parseBit(5);
    public static final byte BIT__MEMCFG__TMP_CTRL_RLC = Define.Bit.parseBit(7, 6);
    // b0-b1 Reserved
    //144BytesLockf
    public static final byte LockF__Style_1 = Define.Bit.parseBit();
    public static final byte LockF__Style_2 = Define.Bit.parseBit(2);
    // RLC_EN
    public static final byte DYN_RLC_EN__Disable = Define.Bit.parseBit();
    public static final byte DYN_RLC_EN__Enable = Define.Bit.parseBit(3);
    // TMP_EN
    public static final byte DYN_TMP_EN__Disable = Define.Bit.parseBit();
    public static final byte DYN_TMP_EN__Enable = Define.Bit.parseBit(4);
    // DYN_UID_EN
    public static final byte DYN_UID_EN__Disable = Define.Bit.parseBit();
    public static final byte DYN_UID_EN__Enable = Define.Bit.parseBit(5);
    // TMP_CTRL_RLC
    public static final byte TMP_CTRL_RLC__FIXED = Define.Bit.parseBit();
    /**
     * These four values fill the two-bit TMP_CTRL_RLC field, and IGNORED_TAMPER uses the same bits
     * as its mask.
     */
    public static final byte TMP_CTRL_RLC__TAMPER_DETECTED = Define.Bit.parseBit(6);
    public static final byte TMP_CTRL_RLC__TAMPER_NOT_DETECTED = Define.Bit.parseBit(7);
    public static final byte TMP_CTRL_RLC__IGNORED_TAMPER = Define.Bit.parseBit(7, 6);
    // PAGE 41
    // Field detection
    public void setFieldDetectPinTriggerEvent(byte FDT) {
        // The caller passes one of the FDT__ constants, which writeBit places under the FDT mask.
        writeBit(PAGE_CONFIGURATION_0, BYTE__FDP, BIT__FDP__FDT, FDT);
    }

    public void setDynamicPointer(byte pagePtr, byte bytePtr_Last2bit) {
        writeByte(PAGE_CONFIGURATION_0, BYTE__DYN_PAGE_PTR, pagePtr);
        // The two-bit byte pointer is shifted left by four so that it lines up with the DynBytePtr
        // mask built from bits 5 and 4. For example, a value of 2 becomes 0x20.
        writeBit(PAGE_CONFIGURATION_0, BYTE__FDP, BIT__FDP__DynBytePtr, bytePtr_Last2bit << 4);
    }

    /**
     * Tdata0 goes to byte 1 of page 41 and Tdata1 to byte 1 of page 42.
     */
    public void setTdata(byte Tdata0, byte Tdata1) {
        writeByte(PAGE_CONFIGURATION_0, BYTE__Tdata0, Tdata0);
        writeByte(PAGE_CONFIGURATION_1, BYTE__Tdata1, Tdata1);
    }

    public void setPageProtection(byte address) {
        // The address is stored whole in byte 3 of page 0x29.
        writeByte(PAGE_CONFIGURATION_0, BYTE__Auth0, address);
    }
    // PAGE 42
    // Protection

    public void setAuthenLimitation(byte limit_last3bit) {
        // The value goes in unshifted because the AUTHLIM field is built from bits 2 to 0, so an
        // AUTHLIM__ constant can be passed directly.
        writeBit(PAGE_CONFIGURATION_1, BYTE__Protection, BIT__Protection__AUTHLIM, limit_last3bit);
    }

    public void setConfigLocked(boolean locked) {
        writeBit(PAGE_CONFIGURATION_1, BYTE__Protection, BIT__Protection__CFGLOCK, locked ? CFGLOCK__Locked : CFGLOCK__Unlock);
    }

    public void setReadAccessingProtection(boolean enable) {
        // Passing false stores PROT__WriteProtection; it does not turn protection off.
        writeBit(PAGE_CONFIGURATION_1, BYTE__Protection, BIT__Protection__PROT, enable ? PROT__ReadWriteProtection : PROT__WriteProtection);
    }

    // RFDCFG;

    public void setAutoProgramTamperEnabled(boolean enable) {
        writeBit(PAGE_CONFIGURATION_1, BYTE__RFDCFG, BIT__RFDCFG__AutoProgTamper, enable ? AutoProgTamper__Enable : AutoProgTamper__Disable);
    }

    public void setTamperCheckingWhenPowerUpOnly(boolean enable) {
        writeBit(PAGE_CONFIGURATION_1, BYTE__RFDCFG, BIT__RFDCFG__TamperST, enable ? TamperST__PowerUpOnly : TamperST__Continuous);
    }

    public void setTamperingDetectionMode() {
        // Only TamperMD is written here. Unlike setSleepMode and setRfDetectionMode, this method
        // leaves SleepEN in page 0x29 untouched.
        writeBit(PAGE_CONFIGURATION_1, BYTE__RFDCFG, BIT__RFDCFG__TamperMD, TamperMD__TamperMode);
    }

    public void setSleepMode() {
        // RF detection mode is selected in page 0x2A first, then SleepEN is set in page 0x29, so
        // this takes two writes on two pages.
        writeBit(PAGE_CONFIGURATION_1, BYTE__RFDCFG, BIT__RFDCFG__TamperMD, TamperMD__RfDetecionMode);
        writeBit(PAGE_CONFIGURATION_0, BYTE__FDP, BIT__FDP__SleepEN, SleepEN__Enable);
    }

    public void setRfDetectionMode(boolean autoDetect, boolean isPushPull) {
        // Four writes follow: the mode in page 0x2A, sleep turned off in page 0x29, then
        // auto-detect and output type back in page 0x2A.
        writeBit(PAGE_CONFIGURATION_1, BYTE__RFDCFG, BIT__RFDCFG__TamperMD, TamperMD__RfDetecionMode);
        writeBit(PAGE_CONFIGURATION_0, BYTE__FDP, BIT__FDP__SleepEN, SleepEN__Disable);
        writeBit(PAGE_CONFIGURATION_1, BYTE__RFDCFG, BIT__RFDCFG__AutoDetEn, autoDetect ? AutoDetEn__AutoDetect : AutoDetEn__Manual);
        writeBit(PAGE_CONFIGURATION_1, BYTE__RFDCFG, BIT__RFDCFG__OutputType, isPushPull ? OutputType__PushPull : OutputType__OpenDrain);
    }

    public void setTamperBiasCurrent(byte TamperConf) {
        // The value is passed unshifted, so it must be one of the TamperConf__ constants and not a
        // plain count from 0 to 3.
        writeBit(PAGE_CONFIGURATION_1, BYTE__RFDCFG, BIT__RFDCFG__TamperConf, TamperConf);
    }

    // MEMCFG
    public void setLockbitStyle1() {
        // Style 1 and style 2 write different values under the same 144_LockF mask, so calling one
        // method replaces the other's setting.
        writeBit(PAGE_CONFIGURATION_1, BYTE__MEMCFG, BIT__MEMCFG__144_LockF, LockF__Style_1);
    }

    public void setLockbitStyle2() {
        writeBit(PAGE_CONFIGURATION_1, BYTE__MEMCFG, BIT__MEMCFG__144_LockF, LockF__Style_2);
    }

    public void setDynamicNdef(boolean uid, boolean tamper, boolean rlc) {
        final byte u = uid ? DYN_UID_EN__Enable : DYN_UID_EN__Disable;
        final byte t = tamper ? DYN_TMP_EN__Enable : DYN_TMP_EN__Disable;
        final byte r = rlc ? DYN_RLC_EN__Enable : DYN_RLC_EN__Disable;
        // The three masks are ORed so that a single writeBit updates all three flags. For example,
        // uid=true, tamper=false, rlc=true passes DYN_UID_EN__Enable | DYN_RLC_EN__Enable, with
        // the tamper flag's Disable value under its mask.
        writeBit(PAGE_CONFIGURATION_1, BYTE__MEMCFG,
                BIT__MEMCFG__DYN_UID_EN | BIT__MEMCFG__DYN_TMP_EN | BIT__MEMCFG__DYN_RLC_EN,
                u | t | r);
    }

    public void setRollingCodeController(byte mode) {
        // The mode is passed unshifted, so it should be one of the TMP_CTRL_RLC__ constants, which
        // already sit in bits 7 and 6.
        writeBit(PAGE_CONFIGURATION_1, BYTE__MEMCFG,
                BIT__MEMCFG__TMP_CTRL_RLC, mode);
    }
    // PAGE 43

    public boolean setPassword(byte[] pwd, byte[] pack) {
        // Both arrays are checked before anything is written, so bad input leaves both pages
        // unchanged and returns false. pwd must be exactly four bytes; pack may be two or more
        // bytes and is handed to write whole.
        if (pwd != null && pwd.length == 4 && pack != null && pack.length >= 2) {

            // The password page is written before the acknowledge page.
            write(PAGE_PASSWORD, pwd);
            write(PAGE_PASSWORD_ACK, pack);
            return true;
        }
        return false;
    }

    public boolean setKey(byte[] key) {
        if (key != null && key.length == 10) {

            int index = 0;
            // The ten key bytes fill three pages in order. Bytes 0–3 go to 0x2D and bytes 4–7 to
            // 0x2E. Bytes 8–9 go to 0x2F, followed by two zero bytes from the initial array,
            // because the inner loop stops once index reaches 10.
            for (int i = 0; i < 3; i++) {
                final byte[] data = new byte[]{0, 0, 0, 0};
                for (int j = 0; index < 10 && j < 4; j++) {
                    data[j] = key[index++];
                }
                // Adding i to PAGE_KEY_9_6 gives pages 0x2D, 0x2E and 0x2F.
                write(PAGE_KEY_9_6 + i, data);
            }
            return true;
        }
        return false;
    }

    public boolean setInitialVector(byte[] iv) {
        // Any array that is not exactly four bytes, including null, is refused and nothing is
        // written.
        if (iv != null && iv.length == 4) {
            write(PAGE_INIT_VECTOR, iv);
            return true;
        }
        return false;
    }
}
