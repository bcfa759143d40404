package th.co.welsaza.module.nfc.sic43s1;

import th.co.welsaza.module.nfc.Define;
import th.co.welsaza.module.nfc.SicChip;
import th.co.welsaza.module.nfc.providers.EepromProvider;

/**
 * Maps the SIC43S1 configuration area onto page, byte and bit offsets. Pages D9 to DF hold
 * settings, and pages E0 to EF hold time stamps, reserved data and keys. Every page is 4 bytes
 * wide, as the 4-byte checks and the 16-byte key split below show.
 */
public class UserConfiguration extends EepromProvider {

  /** config pages */
  public static final byte PAGE_CONFIG_0 = (byte) 0xD9;
  /**
   * Page numbers above 0x7F need the byte cast and are held as negative values. For example,
   * (byte) 0xDA is -38, and code that widens them to int sees that negative form.
   */
  public static final byte PAGE_CONFIG_1 = (byte) 0xDA;
  public static final byte PAGE_CONFIG_2 = (byte) 0xDB;
  public static final byte PAGE_CONFIG_3 = (byte) 0xDC;
  public static final byte PAGE_CONFIG_4 = (byte) 0xDD;
  public static final byte PAGE_CONFIG_5 = (byte) 0xDE;
  public static final byte PAGE_CONFIG_6 = (byte) 0xDF;

  /** Page 0 (D9) SECURE MEMORY POINTER */
  public static final byte BYTE__SECURE_MEM_PTR = 0x03;

  /** Page 1 (DA) PROTECT, IO_CFG0, IO_CFG1, SAC_CFG */
  public static final byte BYTE__PROTECT = 0x00;
  public static final byte BYTE__IO_CFG0 = 0x01;
  public static final byte BYTE__IO_CFG1 = 0x02;
  public static final byte BYTE__SAC_CFG = 0x03;
  /**
   * Each state constant below uses the same bit positions as its BIT__ mask. For example,
   * UDATALOCK__protected and BIT__PROTECT__UDATALOCK both use bit 7, so the value passed to
   * writeBit stays inside the mask.
   */
  public static final byte BIT__PROTECT__UDATALOCK = Define.Bit.parseBit(7);
  public static final byte BIT__PROTECT__CFGLOCK = Define.Bit.parseBit(6);
  public static final byte BIT__PROTECT__TSLOCK = Define.Bit.parseBit(5);
  public static final byte BIT__PROTECT__KEYLOCK = Define.Bit.parseBit(4);
  public static final byte UDATALOCK__open = Define.Bit.parseBit();
  public static final byte UDATALOCK__protected = Define.Bit.parseBit(7);
  public static final byte CFGLOCK__open = Define.Bit.parseBit();
  public static final byte CFGLOCK__protected = Define.Bit.parseBit(6);
  public static final byte TSLOCK__open = Define.Bit.parseBit();
  public static final byte TSLOCK__protected = Define.Bit.parseBit(5);
  public static final byte KEYLOCK__open = Define.Bit.parseBit();
  public static final byte KEYLOCK__protected = Define.Bit.parseBit(4);
  public static final byte BIT__IO_CFG0__SLEEP_EN = Define.Bit.parseBit(3);
  /**
   * FD_CFG is a two-bit field over bits 1 and 0. Its four states use no bit, bit 0, bit 1 and both
   * bits.
   */
  public static final byte BIT__IO_CFG0__FD_CFG = Define.Bit.parseBit(1, 0);
  public static final byte SLEEP_EN__disable = Define.Bit.parseBit();
  public static final byte SLEEP_EN__enable = Define.Bit.parseBit(3);
  public static final byte FD_CFG__fieldDetectionDisable = Define.Bit.parseBit();
  public static final byte FD_CFG__detect1stSOF = Define.Bit.parseBit(0);
  public static final byte FD_CFG__detectSelectCommand = Define.Bit.parseBit(1);
  public static final byte FD_CFG__detectFieldPresence = Define.Bit.parseBit(1, 0);
  public static final byte BIT__IO_CFG1__TAMPER_DISABLE = Define.Bit.parseBit(4);
  public static final byte BIT__IO_CFG1__OUTPUT_TYPE = Define.Bit.parseBit(2);
  public static final byte TAMPER_DISABLE__TamperDetect = Define.Bit.parseBit();
  public static final byte TAMPER_DISABLE__RFDetect = Define.Bit.parseBit(4);
  public static final byte OUTPUT_TYPE__OpenDrain = Define.Bit.parseBit();
  public static final byte OUTPUT_TYPE__1VOutput = Define.Bit.parseBit(2);
  /**
   * TAMP_CTRL_SAC spans bits 7 and 6, so its four states differ only in those two bits.
   */
  public static final byte BIT__SAC_CFG__TAMP_CTRL_SAC = Define.Bit.parseBit(7, 6);
  public static final byte BIT__SAC_CFG__TAMP_UPDATE_EN = Define.Bit.parseBit(1);
  public static final byte BIT__SAC_CFG__SAC_DISABLE = Define.Bit.parseBit(0);
  public static final byte TAMP_CTRL_SAC__neverChange = Define.Bit.parseBit();
  public static final byte TAMP_CTRL_SAC__fixed = Define.Bit.parseBit(6);
  public static final byte TAMP_CTRL_SAC__runs = Define.Bit.parseBit(7);
  public static final byte TAMP_CTRL_SAC__alwaysRun = Define.Bit.parseBit(7, 6);
  public static final byte TAMP_UPDATE_EN__notPrograme = Define.Bit.parseBit();
  public static final byte TAMP_UPDATE_EN__change0To1 = Define.Bit.parseBit(1);
  public static final byte SAC_DISABLE__encryptedText = Define.Bit.parseBit();
  public static final byte SAC_DISABLE__plainText = Define.Bit.parseBit(0);

  /** Page 2 (DB) ATQA and SAK */
  public static final byte BYTE__ATQA_UL0 = 0x00;
  public static final byte BYTE__ATQA_UL1 = 0x01;
  public static final byte BYTE__SAK_LV0 = 0x02;
  public static final byte BYTE__SAK_LV1 = 0x03;

  /** Page 3 (DC) MIRROR */
  public static final byte BYTE__MIR_ADDR_UID = 0x00;
  public static final byte BYTE__MIR_BYTE_UID = 0x01;
  public static final byte BYTE__MIR_ADDR_TAM = 0x02;
  public static final byte BYTE__MIR_BYTE_TAM = 0x03;

  /** Page 4 (DD) MIRROR */
  public static final byte BYTE__MIR_ADDR_TS = 0x00;
  public static final byte BYTE__MIR_BYTE_TS = 0x01;
  public static final byte BYTE__MIR_ADDR_SAC = 0x02;
  public static final byte BYTE__MIR_BYTE_SAC = 0x03;

  /** Page 5 (DE) tamper pattern */
  public static final byte BYTE__TAMP_PATTERN0 = 0x00;
  public static final byte BYTE__TAMP_PATTERN1 = 0x01;

  /** Pages E0 to EF: time stamp, reserved and key pages */
  public static final byte PAGE_TS1 = (byte) 0xE0;
  public static final byte PAGE_TS2 = (byte) 0xE1;
  public static final byte PAGE_RSV1 = (byte) 0xE2;
  public static final byte PAGE_RSV2 = (byte) 0xE3;
  public static final byte PAGE_KEY1_15_12 = (byte) 0xE4;
  public static final byte PAGE_KEY1_11_8 = (byte) 0xE5;
  public static final byte PAGE_KEY1_7_4 = (byte) 0xE6;
  public static final byte PAGE_KEY1_3_0 = (byte) 0xE7;
  public static final byte PAGE_KEY2_15_12 = (byte) 0xE8;
  public static final byte PAGE_KEY2_11_8 = (byte) 0xE9;
  public static final byte PAGE_KEY2_7_4 = (byte) 0xEA;
  public static final byte PAGE_KEY2_3_0 = (byte) 0xEB;
  public static final byte PAGE_KEY_CFG_15_12 = (byte) 0xEC;
  public static final byte PAGE_KEY_CFG_11_8 = (byte) 0xED;
  public static final byte PAGE_KEY_CFG_7_4 = (byte) 0xEE;
  public static final byte PAGE_KEY_CFG_3_0 = (byte) 0xEF;

  /**
   * One instance for the whole process. The chip given on the first getInstance call is kept for
   * all later callers.
   */
  private static UserConfiguration instance;

  /**
   * singleton UserConfiguration
   *
   * @return UserConfiguration
   */
  public static UserConfiguration getInstance(Sic43s1 chip) {
    // Later calls ignore the chip argument and return the first instance.
    if (instance == null) {
      instance = new UserConfiguration(chip);
    }
    return instance;
  }

  /**
   * constructor of UserConfiguration
   *
   * @param chip SICxx
   */
  protected UserConfiguration(SicChip chip) {
    super(chip);
  }

  /**
   * Page 0 (D9) Set secure Memory Pointer
   *
   * @param secureMemory secure memory pointer
   */
  public void setSecureMemory(byte secureMemory) {
    // Writes byte 3 of page D9 as a whole byte. The pointer value is not range-checked here.
    writeByte(PAGE_CONFIG_0, BYTE__SECURE_MEM_PTR, secureMemory);
  }

  /**
   * Page 1 (DA) Set User data lock protect
   *
   * @param isProtect true is protected
   */
  public void setUdataLock(boolean isProtect) {
    // Only the UDATALOCK bit is addressed here. The other lock bits of the PROTECT byte each have
    // their own setter.
    writeBit(
        PAGE_CONFIG_1,
        BYTE__PROTECT,
        BIT__PROTECT__UDATALOCK,
        isProtect ? UDATALOCK__protected : UDATALOCK__open);
  }

  /**
   * Page 1 (DA) Set config lock protect
   *
   * @param isProtect true is protected
   */
  public void setConfigLock(boolean isProtect) {
    writeBit(
        PAGE_CONFIG_1,
        BYTE__PROTECT,
        BIT__PROTECT__CFGLOCK,
        isProtect ? CFGLOCK__protected : CFGLOCK__open);
  }

  /**
   * Page 1 (DA) Set time stamp lock protect
   *
   * @param isProtect true is protected
   */
  public void setTimeStampLock(boolean isProtect) {
    writeBit(
        PAGE_CONFIG_1,
        BYTE__PROTECT,
        BIT__PROTECT__TSLOCK,
        isProtect ? TSLOCK__protected : TSLOCK__open);
  }

  /**
   * Page 1 (DA) Set key lock protect
   *
   * @param isProtect true is protected
   */
  public void setKeyLock(boolean isProtect) {
    writeBit(
        PAGE_CONFIG_1,
        BYTE__PROTECT,
        BIT__PROTECT__KEYLOCK,
        isProtect ? KEYLOCK__protected : KEYLOCK__open);
  }

  /** Page 1 (DA) Set sleep enable */
  public void setSleepEnable() {
    writeBit(PAGE_CONFIG_1, BYTE__IO_CFG0, BIT__IO_CFG0__SLEEP_EN, SLEEP_EN__enable);
  }

  /** Page 1 (DA) Set sleep disable */
  public void setSleepDisable() {
    writeBit(PAGE_CONFIG_1, BYTE__IO_CFG0, BIT__IO_CFG0__SLEEP_EN, SLEEP_EN__disable);
  }

  /**
   * Page 1 (DA) Set IO_CFG0 function config
   *
   * @param functionConfig IO_CFG0 byte
   */
  public void setFunctionConfig(byte functionConfig) {
    // Writes IO_CFG0 as one byte, so it also sets the SLEEP_EN and FD_CFG fields that the sleep
    // setters address bit by bit. Whichever call runs last decides those bits.
    writeByte(PAGE_CONFIG_1, BYTE__IO_CFG0, functionConfig);
  }

  /** Page 1 (DA) Set Tamper detect enable */
  public void setTamperDetectEnable() {
    // This method and setRfDetectEnable write the same TAMPER_DISABLE bit with opposite values, so
    // only one mode holds at a time.
    writeBit(
        PAGE_CONFIG_1,
        BYTE__IO_CFG1,
        BIT__IO_CFG1__TAMPER_DISABLE,
        TAMPER_DISABLE__TamperDetect);
  }

  /** Page 1 (DA) Set RF detect enable */
  public void setRfDetectEnable() {
    writeBit(
        PAGE_CONFIG_1, BYTE__IO_CFG1, BIT__IO_CFG1__TAMPER_DISABLE, TAMPER_DISABLE__RFDetect);
  }

  /**
   * Page 1 (DA) Set RF detect open drain
   *
   * @param isOpenDrain true is open drain
   */
  public void setRfDetectOpenDrain(boolean isOpenDrain) {
    // False selects the 1 V output type.
    writeBit(
        PAGE_CONFIG_1,
        BYTE__IO_CFG1,
        BIT__IO_CFG1__OUTPUT_TYPE,
        isOpenDrain ? OUTPUT_TYPE__OpenDrain : OUTPUT_TYPE__1VOutput);
  }

  /**
   * Page 1 (DA) Set the SAC_CFG byte.
   *
   * @param tamperControlSac SAC_CFG byte
   */
  public void setTamperControlSac(byte tamperControlSac) {
    // Writes SAC_CFG as one byte, which covers the TAMP_CTRL_SAC, TAMP_UPDATE_EN and SAC_DISABLE
    // fields that the next two methods set bit by bit.
    writeByte(PAGE_CONFIG_1, BYTE__SAC_CFG, tamperControlSac);
  }

  /**
   * Page 1 (DA) Setting mark tamper bit can change 0 to 1
   *
   * @param isTamperProgram true is tamper can change
   */
  public void setTamperUpdateEnable(boolean isTamperProgram) {
    writeBit(
        PAGE_CONFIG_1,
        BYTE__SAC_CFG,
        BIT__SAC_CFG__TAMP_UPDATE_EN,
        isTamperProgram ? TAMP_UPDATE_EN__change0To1 : TAMP_UPDATE_EN__notPrograme);
  }

  /**
   * Page 1 (DA) Setting SAC output as plain or encrypted text
   *
   * @param isSacPlaintext true is plain text
   */
  public void setSacDisable(boolean isSacPlaintext) {
    // The flag reads opposite to the method name: true sets the SAC_DISABLE bit for plain text,
    // and false selects the encrypted-text state.
    writeBit(
        PAGE_CONFIG_1,
        BYTE__SAC_CFG,
        BIT__SAC_CFG__SAC_DISABLE,
        isSacPlaintext ? SAC_DISABLE__plainText : SAC_DISABLE__encryptedText);
  }

  /**
   * Page 2 (DB) Setting ATQA
   *
   * @param atqa0 ATQA byte 0
   * @param atqa1 ATQA byte 1
   */
  public void setATQA(byte atqa0, byte atqa1) {
    // ATQA fills bytes 0 and 1 of page DB and SAK fills bytes 2 and 3, so setATQA and setSAK never
    // overlap. Each byte is a separate write.
    writeByte(PAGE_CONFIG_2, BYTE__ATQA_UL0, atqa0);
    writeByte(PAGE_CONFIG_2, BYTE__ATQA_UL1, atqa1);
  }

  /**
   * Page 2 (DB) Setting SAK
   *
   * @param sak0 SAK level 0
   * @param sak1 SAK level 1
   */
  public void setSAK(byte sak0, byte sak1) {
    writeByte(PAGE_CONFIG_2, BYTE__SAK_LV0, sak0);
    writeByte(PAGE_CONFIG_2, BYTE__SAK_LV1, sak1);
  }

  /**
   * Page 3 (DC) Setting mirror pointer uid
   *
   * @param addr mirror page address
   * @param bytePointer mirror byte position
   */
  public void setMirrorPointerUid(byte addr, byte bytePointer) {
    // Pages DC and DD each carry two mirror pointers, each an address byte followed by a byte
    // position. Neither value is range-checked here.
    writeByte(PAGE_CONFIG_3, BYTE__MIR_ADDR_UID, addr);
    writeByte(PAGE_CONFIG_3, BYTE__MIR_BYTE_UID, bytePointer);
  }

  /**
   * Page 3 (DC) Setting mirror pointer tamper
   *
   * @param addr mirror page address
   * @param bytePointer mirror byte position
   */
  public void setMirrorPointerTamper(byte addr, byte bytePointer) {
    writeByte(PAGE_CONFIG_3, BYTE__MIR_ADDR_TAM, addr);
    writeByte(PAGE_CONFIG_3, BYTE__MIR_BYTE_TAM, bytePointer);
  }

  /**
   * Page 4 (DD) Setting mirror pointer timestamp
   *
   * @param addr mirror page address
   * @param bytePointer mirror byte position
   */
  public void setMirrorPointerTimestamp(byte addr, byte bytePointer) {
    writeByte(PAGE_CONFIG_4, BYTE__MIR_ADDR_TS, addr);
    writeByte(PAGE_CONFIG_4, BYTE__MIR_BYTE_TS, bytePointer);
  }

  /**
   * Page 4 (DD) Setting mirror pointer SAC
   *
   * @param addr mirror page address
   * @param bytePointer mirror byte position
   */
  public void setMirrorPointerSac(byte addr, byte bytePointer) {
    writeByte(PAGE_CONFIG_4, BYTE__MIR_ADDR_SAC, addr);
    writeByte(PAGE_CONFIG_4, BYTE__MIR_BYTE_SAC, bytePointer);
  }

  /**
   * Page 5 (DE) Setting tamper pattern
   *
   * @param pattern0 tamper pattern byte 0
   * @param pattern1 tamper pattern byte 1
   */
  public void setTamperPattern(byte pattern0, byte pattern1) {
    writeByte(PAGE_CONFIG_5, BYTE__TAMP_PATTERN0, pattern0);
    writeByte(PAGE_CONFIG_5, BYTE__TAMP_PATTERN1, pattern1);
  }

  /**
   * Page E0 Setting Time Stamp 1
   *
   * @param timeStamp1 4 bytes
   * @return true if the data was written
   */
  public boolean setTimeStamp1(byte[] timeStamp1) {
    // Null or any length other than 4 writes nothing and returns false, so callers must check the
    // result.
    if (timeStamp1 != null && timeStamp1.length == 4) {
      write(PAGE_TS1, timeStamp1);
      return true;
    }
    return false;
  }

  /**
   * Page E1 Setting Time Stamp 2
   *
   * @param timeStamp2 4 bytes
   * @return true if the data was written
   */
  public boolean setTimeStamp2(byte[] timeStamp2) {
    if (timeStamp2 != null && timeStamp2.length == 4) {
      write(PAGE_TS2, timeStamp2);
      return true;
    }
    return false;
  }

  /**
   * Page E2 Setting Rsv 1
   *
   * @param rsv1 4 bytes
   * @return true if the data was written
   */
  public boolean setRsv1(byte[] rsv1) {
    if (rsv1 != null && rsv1.length == 4) {
      write(PAGE_RSV1, rsv1);
      return true;
    }
    return false;
  }

  /**
   * Page E3 Setting Rsv 2
   *
   * @param rsv2 4 bytes
   * @return true if the data was written
   */
  public boolean setRsv2(byte[] rsv2) {
    if (rsv2 != null && rsv2.length == 4) {
      write(PAGE_RSV2, rsv2);
      return true;
    }
    return false;
  }

  /**
   * Pages E4 to E7 Setting SAC Key 1
   *
   * @param key1 16 bytes
   * @return true if the key was written
   */
  public boolean setKey1(byte[] key1) {
    // Key bytes 0 to 3 go to page E4 and bytes 12 to 15 go to page E7. Null or any length other
    // than 16 writes nothing and returns false.
    if (key1 != null && key1.length == 16) {
      int k = 0;
      for (int i = 0; i < 4; i++) {
        byte[] page = {0x00, 0x00, 0x00, 0x00};
        // With the length fixed at 16, k reaches 16 only after the fourth page, so every page is
        // filled and its zero start values are always overwritten.
        for (int j = 0; k < 16 && j < 4; j++) {
          page[j] = key1[k++];
        }
        // The sum is an int built from a negative byte. Since (byte) 0xE4 is -28, the pages passed
        // are -28 to -25, not 228 to 231.
        write(PAGE_KEY1_15_12 + i, page);
      }
      return true;
    }
    return false;
  }

  /**
   * Pages E8 to EB Setting SAC Key 2
   *
   * @param key2 16 bytes
   * @return true if the key was written
   */
  public boolean setKey2(byte[] key2) {
    // Same 4-page split as setKey1, over pages E8 to EB.
    if (key2 != null && key2.length == 16) {
      int k = 0;
      for (int i = 0; i < 4; i++) {
        byte[] page = {0x00, 0x00, 0x00, 0x00};
        for (int j = 0; k < 16 && j < 4; j++) {
          page[j] = key2[k++];
        }
        write(PAGE_KEY2_15_12 + i, page);
      }
      return true;
    }
    return false;
  }

  /**
   * Pages EC to EF Setting SAC key config
   *
   * @param keyConfig 16 bytes
   * @return true if the key config was written
   */
  public boolean setKeyConfig(byte[] keyConfig) {
    // Same 4-page split again, over pages EC to EF.
    if (keyConfig != null && keyConfig.length == 16) {
      int k = 0;
      for (int i = 0; i < 4; i++) {
        byte[] page = {0x00, 0x00, 0x00, 0x00};
        for (int j = 0; k < 16 && j < 4; j++) {
          page[j] = keyConfig[k++];
        }
        write(PAGE_KEY_CFG_15_12 + i, page);
      }
      return true;
    }
    return false;
  }
}
