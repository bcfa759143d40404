package th.co.welsaza.module.nfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;

import th.co.welsaza.module.utils.TagStatus;

/**
 * Holds the tag of the NFC intents, the exchange timeout and the status of the last exchange.
 */
public abstract class Nfc {

    private Tag mTag;
    private boolean foundTag;
    private int timeout = 1000;
    private TagStatus status = TagStatus.DISAPPEAR;

    /**
     * Takes the tag from NfcAdapter.EXTRA_TAG. An intent without one finds no tag and keeps the
     * previous tag.
     */
    public void onNewIntent(Activity activity, Intent intent) {
        final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        foundTag = tag != null;
        if (foundTag) {
            mTag = tag;
        }
    }

    public boolean isFoundTag() { return foundTag; }
    public Tag getTag() { return mTag; }

    /**
     * Milliseconds that an exchange may take; applied to the tag at each exchange.
     */
    public int getTimeout() { return timeout; }
    public void setTimeout(int timeout) { this.timeout = timeout; }

    protected void setNfcTimeout(int timeout) {
        NfcA.get(mTag).setTimeout(timeout);
    }

    public TagStatus getStatus() { return status; }
    public void setStatus(TagStatus status) { this.status = status; }

    public abstract byte[] autoTransceive(byte[] send_data);
    public abstract byte[] autoTransceive(boolean disconnect, byte[] send_data);
}
