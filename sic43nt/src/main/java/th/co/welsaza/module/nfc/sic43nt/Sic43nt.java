/*
 * Drives one NFC tag type as a lazily created singleton built on SicChip. checkedUid screens a tag
 * by its ID, readTamper sends a raw two-byte command and returns the reply, and two write paths
 * store one NDEF record: write goes through the Ndef technology, and directlyWrite sends raw page
 * writes through autoTransceive. Each path first closes the connection the other one uses, because
 * Android lets only one technology of a tag be connected at a time. The UserConfiguration object
 * that edits the configuration pages is bound in setPeripheral and handed out by config().
 */
package th.co.welsaza.module.nfc.sic43nt;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.util.Log;

import th.co.welsaza.module.nfc.SicChip;
import th.co.welsaza.module.nfc.providers.EepromProvider;
import th.co.welsaza.module.utils.PackageUtils;

public class Sic43nt extends SicChip {

    private static final String TAG = Sic43nt.class.getSimpleName();

    private static Sic43nt instance;

    /**
     * The first call creates the object, and every later call returns that same object.
     */
    public static Sic43nt getInstance() {
        if (instance == null) {
            instance = new Sic43nt();
        }
        return instance;
    }

    private UserConfiguration mUserConfiguration;

    @Override
    protected void setPeripheral() {
        mUserConfiguration = UserConfiguration.getInstance(this);
    }

    @Override
    public boolean checkedUid() {
        final byte[] uid = mNfcA.getTag().getId();
        // Accepts only IDs of four or more bytes whose second byte is 0x49; a null or shorter ID
        // gives false instead of an index error.
        return uid != null && uid.length >= 4 && uid[1] == 0x49;
    }

    public UserConfiguration config() {
        return mUserConfiguration;
    }

    public byte[] readTamper() {
        return autoTransceive(new byte[]{(byte) 0xAF, 0x00});
    }

    /**
     * Returns false without writing when there is no Ndef, the tag is read-only, or the encoded
     * message is larger than getMaxSize(). For example, a 40-byte message on a tag that reports 32
     * is refused.
     */
    public boolean write(final NdefRecord ndefRecord) {
        final NdefMessage message = new NdefMessage(ndefRecord);
        final int size = message.toByteArray().length;
        try {
            if (mNdef == null) {
                return false;
            }
            // NfcA is closed first so that Ndef can connect.
            if (mNfcA.isConnected()) {
                mNfcA.close();
            }
            if (!mNdef.isWritable()) {
                Log.i(TAG, "NDEF is not writable");
                return false;
            }
            if (mNdef.getMaxSize() < size) {
                Log.i(TAG, "size is mismatch");
                return false;
            }
            if (!mNdef.isConnected()) {
                mNdef.connect();
            }
            mNdef.writeNdefMessage(message);
            // Ndef is also closed after a successful write, so NfcA can connect again later.
            mNdef.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write still releases Ndef, so that NfcA can connect again.
            closeQuietly(mNdef);
            return false;
        }
    }

    public boolean directlyWrite(final NdefRecord ndefRecord) {
        final NdefMessage message = new NdefMessage(ndefRecord);
        final int size = message.toByteArray().length;
        // Wrap the message in an NDEF TLV followed by a terminator TLV
        final byte[] byteData = PackageUtils.getInstance().concat(new byte[]{
                0x03, (byte) size
        }, message.toByteArray(), new byte[]{
                (byte) 0xFE, 0x00, 0x00, 0x00
        });
        try {
            // Ndef is closed first so that the raw frames can go out over NfcA.
            if (mNdef.isConnected()) {
                mNdef.close();
            }
            // Write the data page by page, starting at page 4
            byte[][] frames = new byte[byteData.length / 4][];
            // A 22-byte message gives 2 + 22 + 4 = 28 bytes, so seven frames are built for pages 4
            // to 10, each holding the next four bytes.
            for (int i = 0; i < frames.length; ++i) {
                byte[] page = new byte[4];
                System.arraycopy(byteData, i * 4, page, 0, 4);
                frames[i] = EepromProvider.getPackage_Write(i + 4, page);
            }
            setTimeout(3000);
            final byte[] recv = autoTransceive(frames);
            // Success needs both a non-null reply and isSendCompleted() returning true.
            return (recv != null) && isSendCompleted();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
}
