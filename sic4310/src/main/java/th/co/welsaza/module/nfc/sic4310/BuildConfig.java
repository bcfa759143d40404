package th.co.welsaza.module.nfc.sic4310;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "th.co.welsaza.module.nfc.sic4310";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 160020103;
  public static final String VERSION_NAME = "2.1.3";
}
