package th.co.welsaza.module.nfc.sic4341;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final java.lang.String APPLICATION_ID = "th.co.welsaza.module.nfc.sic4341";
    public static final java.lang.String BUILD_TYPE = "release";

    public static final java.lang.String FLAVOR = "";
  public static final int VERSION_CODE = 160020104;
  public static final String VERSION_NAME = "2.1.4";
}
