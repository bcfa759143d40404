package stubs;

import android.content.Intent;
import android.nfc.ErrorCodes;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the device: a SIC chip on the phone, served as the tag service behind a real
 * android.nfc.Tag, so that Android's own NfcA and Ndef code carries the frames. It answers the
 * SIC4310 register and UART frames (the UART's far end is a loopback) and the Type 2 page frames
 * of the SIC43S1 and SIC43NT.
 */
public class SicTag extends INfcTag.Stub {

    private static final byte B_ACK = 0x1A, B_NAK = (byte) 0x80, UL_FIFO_EMP = 0x02;
    private static final byte UL_FF_EMT = 0x02, DL_FF_EMT = 0x08;

    /** SIC4310 registers; the caller may set the device's status bits and GPIO input. */
    public final byte[] registers = new byte[16];
    /** Type 2 memory, four bytes a page. */
    public final byte[][] pages = new byte[256][4];
    /** Error bits that every SIC4310 reply carries behind B_NAK until 0xB4 0xFF clears them. */
    public byte flags;
    /** The reply to 0xAF 0x00. */
    public byte[] tamper = {0x00};
    /** Taken away from the phone: every exchange answers as lost. */
    public boolean lost;
    /** Found again by the phone since this Tag was handed out: Android refuses the old Tag. */
    public boolean outOfDate;
    /** Every frame received, in order. */
    public final List<byte[]> frames = new ArrayList<>();
    /** The last timeout set on the tag. */
    public int timeout;
    public NdefMessage message;

    private final boolean writable;
    private final ByteArrayOutputStream uplink = new ByteArrayOutputStream();
    private final Tag tag;

    public SicTag(byte[] uid) {
        this(uid, null, 0, false);
    }

    /**
     * With a message the tag also has Ndef, of maxSize bytes.
     */
    public SicTag(byte[] uid, NdefMessage message, int maxSize, boolean writable) {
        this.message = message;
        this.writable = writable;
        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, (short) 0);
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[] {0x44, 0x00});
        if (message == null) {
            tag = new Tag(uid, new int[] {TagTechnology.NFC_A}, new Bundle[] {nfcA}, 1, 0, this);
            return;
        }
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        tag = new Tag(uid, new int[] {TagTechnology.NFC_A, TagTechnology.NDEF}, new Bundle[] {nfcA, ndef}, 1, 0, this);
    }

    /**
     * The intent that Android hands the app when this tag is tapped.
     */
    public Intent intent() {
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    @Override
    public synchronized TransceiveResult transceive(int serviceHandle, byte[] data, boolean raw) {
        frames.add(data.clone());
        if (lost) {
            return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
        }
        byte[] reply = reply(data);
        return new TransceiveResult(reply == null ? TransceiveResult.RESULT_FAILURE : TransceiveResult.RESULT_SUCCESS, reply);
    }

    /**
     * The chip's answer to one frame, or null for a frame it does not know.
     */
    private byte[] reply(byte[] frame) {
        int length = frame.length;
        int argument = length > 1 ? frame[1] & 0xff : -1;
        switch (frame[0] & 0xff) {
            case 0xB0:
                Arrays.fill(registers, (byte) 0);
                uplink.reset();
                flags = 0;
                return new byte[] {flag()};
            case 0xB1:
                uplink.write(frame, 1, length - 1);
                return new byte[] {flag()};
            case 0xB2:
                return length == 2 && argument == 0 ? uplink() : null;
            case 0xB3:
                uplink.write(frame, 1, length - 1);
                return uplink();
            case 0xB4:
                if (length != 2 || argument != 0xFF) {
                    return null;
                }
                flags = 0;
                return new byte[] {flag()};
            case 0xB5:
                return length == 2 && argument < registers.length ? new byte[] {flag(), register(argument)} : null;
            case 0xB6:
                if (length != 3 || argument >= registers.length) {
                    return null;
                }
                registers[argument] = frame[2];
                return new byte[] {flag()};
            case 0x30:
                if (length != 2) {
                    return null;
                }
                byte[] read = new byte[16];
                for (int i = 0; i < 4; i++) {
                    System.arraycopy(pages[(argument + i) & 0xff], 0, read, i * 4, 4);
                }
                return read;
            case 0xA2:
                if (length != 6) {
                    return null;
                }
                System.arraycopy(frame, 2, pages[argument], 0, 4);
                return new byte[] {0x0A};
            case 0xAF:
                return length == 2 && argument == 0 ? tamper.clone() : null;
            default:
                return null;
        }
    }

    private byte flag() {
        return flags == 0 ? B_ACK : (byte) (B_NAK | flags);
    }

    /**
     * UART_STATUS shows the FIFOs: the downlink is always empty, as the loopback takes each byte.
     */
    private byte register(int address) {
        if (address != 0) {
            return registers[address];
        }
        return (byte) (registers[0] & ~UL_FF_EMT | DL_FF_EMT | (uplink.size() == 0 ? UL_FF_EMT : 0));
    }

    /**
     * The flag and what the loopback has sent up, or B_NAK with UL_FIFO_EMP when nothing came.
     */
    private byte[] uplink() {
        if (uplink.size() == 0) {
            return new byte[] {(byte) (B_NAK | UL_FIFO_EMP | flags)};
        }
        byte[] reply = new byte[uplink.size() + 1];
        reply[0] = flag();
        System.arraycopy(uplink.toByteArray(), 0, reply, 1, uplink.size());
        uplink.reset();
        return reply;
    }

    @Override
    public int connect(int serviceHandle, int technology) {
        return ErrorCodes.SUCCESS;
    }

    @Override
    public int reconnect(int serviceHandle) {
        return ErrorCodes.SUCCESS;
    }

    @Override
    public int[] getTechList(int serviceHandle) {
        return tag.getTechCodeList();
    }

    @Override
    public boolean isNdef(int serviceHandle) {
        return tag.hasTech(TagTechnology.NDEF);
    }

    @Override
    public boolean isPresent(int serviceHandle) {
        return true;
    }

    @Override
    public NdefMessage ndefRead(int serviceHandle) {
        return message;
    }

    @Override
    public synchronized int ndefWrite(int serviceHandle, NdefMessage msg) {
        if (!writable) {
            return ErrorCodes.ERROR_IO;
        }
        message = msg;
        return ErrorCodes.SUCCESS;
    }

    @Override
    public int ndefMakeReadOnly(int serviceHandle) {
        return ErrorCodes.ERROR_NOT_SUPPORTED;
    }

    @Override
    public boolean ndefIsWritable(int serviceHandle) {
        return writable;
    }

    @Override
    public int formatNdef(int serviceHandle, byte[] key) {
        return ErrorCodes.ERROR_NOT_SUPPORTED;
    }

    @Override
    public Tag rediscover(int serviceHandle) {
        return tag;
    }

    @Override
    public int setTimeout(int technology, int timeout) {
        this.timeout = timeout;
        return ErrorCodes.SUCCESS;
    }

    @Override
    public int getTimeout(int technology) {
        return timeout;
    }

    /**
     * Keeps the timeout, so that it can be read back after the connection is closed.
     */
    @Override
    public void resetTimeouts() {
    }

    @Override
    public boolean canMakeReadOnly(int ndefType) {
        return false;
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        return 253;
    }

    @Override
    public boolean getExtendedLengthApdusSupported() {
        return false;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return !outOfDate;
    }
}
