package th.co.welsaza.module.nfc.sic4310;

import android.app.Activity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.SicTag;

/**
 * Taps a new stand-in SIC4310 on an Activity before each test, as an app hands on its NFC intent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TappedSic4310 {

    protected static final byte[] UID = {0x39, 0x02, 0x10, 0x20, 0x30, 0x40, 0x50};

    protected final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    protected final SicTag tag = new SicTag(UID);
    protected final Sic4310 sic = Sic4310.getInstance();

    @Before
    public void tap() {
        sic.setAutoDisconnect(true);
        sic.onNewIntent(activity, tag.intent());
    }
}
