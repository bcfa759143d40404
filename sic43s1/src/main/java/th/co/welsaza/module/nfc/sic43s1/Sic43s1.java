/*
 * Keeps one shared chip object, created on first request, whose setPeripheral hook binds it to the
 * UserConfiguration singleton that config() returns.
 */
package th.co.welsaza.module.nfc.sic43s1;

import th.co.welsaza.module.nfc.SicChip;

/**
 * SIC43S1 extend SicChip
 */
public class Sic43s1 extends SicChip {
    private static Sic43s1 instance;
    /**
     * Stays null until setPeripheral runs.
     */
    private UserConfiguration mUserConfiguration;

    /** set peripheral */
    @Override
    protected void setPeripheral() {
        this.mUserConfiguration = UserConfiguration.getInstance(this);
    }

    /** config provider */
    public UserConfiguration config() {
        return this.mUserConfiguration;
    }

    /**
     * singleton sic43s1
     *
     * @return Sic43s1
     */
    public static Sic43s1 getInstance() {
        // Creates the chip on the first call only, so later calls return the same object.
        if (instance == null) {
            instance = new Sic43s1();
        }
        return instance;
    }
}
