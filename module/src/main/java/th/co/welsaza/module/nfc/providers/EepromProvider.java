/*
 * Reads and writes chip EEPROM pages through SicChip exchanges, keeping a cache of 4-byte Buffers
 * keyed by page address. A read fetches 16 bytes, which is four consecutive pages, and caches each
 * of them. A write caches its page only after isSendCompleted reports success. writeByte and
 * writeBit do a read-modify-write, holding the connection open across the read and restoring the
 * chip's auto-disconnect setting before the write.
 */
package th.co.welsaza.module.nfc.providers;

import android.util.SparseArray;

import th.co.welsaza.module.nfc.Define;
import th.co.welsaza.module.nfc.SicChip;
import th.co.welsaza.module.utils.Buffer;

public abstract class EepromProvider implements Define {

	private final SicChip                                 mChip;
	/**
	 * Keyed by page address; entries are created only after a completed exchange.
	 */
	private final SparseArray<Buffer>                     mEepromBuffer;
	
	protected EepromProvider(final SicChip chip) {
		mChip = chip;
		mEepromBuffer = new SparseArray<>();
	}
	
	public static byte[] getPackage_Read(int address) {
		return new byte[] { 0x30, (byte) address                          };
	}
	
	/**
	 * Builds the 6-byte write frame: command, page address, then up to 4 data bytes. Shorter data
	 * leaves trailing zeros, and longer data is cut to 4.
	 */
	public static byte[] getPackage_Write(int address, byte[] data) {
        byte[] packages = new byte[6];

        packages[0] = (byte) 0xA2;
        packages[1] = (byte) address;

        System.arraycopy(data, 0, packages, 2, Math.min(4, data.length));
		
        return packages;
	}	    
	
	/**
	 * Here data[0] takes the address slot, so data carries the address plus up to 4 bytes, 5 in
	 * all.
	 */
	public static byte[] getPackage_Write(byte[] data) {
        byte[] packages = new byte[6];

        packages[0] = (byte) 0xA2;

        System.arraycopy(data, 0, packages, 1, Math.min(5, data.length));
		
        return packages;
	}
	
	
	/**
	 * Serves the 16 bytes of pages address..address+3 from the cache only if all four are present
	 * and synced. A single miss re-reads all four from the chip, and a failed read returns null.
	 */
	public byte[] readBuffer(int address) {
		
        byte[] data = new byte[16];
        for(int i = 0 ; i < 4 ; i++) {
        	
	        if(mEepromBuffer.get(address+i) == null || !mEepromBuffer.get(address+i).isSync()) {
	        	
	        	return this.read(address);	        	
	        }

	        for(int j = 0 ; j < 4 ; j++) {
	        	
	            data[i*4+j] = mEepromBuffer.get(address+i).get(j);
	        }
        }
        
        return data;
    }
	
	
	/**
	 * Returns the raw 16-byte reply, or null if the exchange did not complete or the reply has
	 * another length. Example: address 4 caches reply bytes 0-3 as page 4, bytes 4-7 as page 5,
	 * and so on up to page 7.
	 */
	public byte[] read(int address) {
		
        byte[] recv = mChip.autoTransceive(getPackage_Read(address));

        if(mChip.isSendCompleted() && recv != null && recv.length == 16) {
        	byte[] data = new byte[ 4];

	        for(int i = 0 ; i < 4 ; i++) {

	        	System.arraycopy(recv, i*4, data, 0, 4);
	        	
	        	// The Buffer from newInstance replaces any older map entry for this page.
	        	mEepromBuffer.put(address+i, Buffer.newInstance(4));
	        	for(int j = 0 ; j < data.length ; j++) {
	        		
	        		mEepromBuffer.get(address+i).set(j, data[j]);
	        	}
	        }

 	        return recv;
        }
        
        return null;
	}
	
	/**
	 * The cache is updated only if isSendCompleted reports success; a failed write leaves the old
	 * entry in place.
	 */
	public void write(int address, byte[] data) {
		
		mChip.autoTransceive(getPackage_Write(address, data));
		
		if(mChip.isSendCompleted()) {
			
        	mEepromBuffer.put(address, Buffer.newInstance(4));
	        for(int i = 0 ; i < data.length ; i++) {
	        	
	        	mEepromBuffer.get(address).set(i, data[i]);
	        }
		}
    }
	
	/**
	 * Sets byte b (0 to 3) of page address and keeps the page's other three bytes.
	 */
	public void writeByte(byte address, byte b, byte data) {
		
		final boolean autoDisconnect = mChip.isAutoDisconnect();
		
		byte[] buffer      = new byte[4];
		
		// Keeps the connection open after the read so the following write reuses it. The saved
		// setting is restored before the write, which then closes or stays open as the caller had
		// chosen.
		mChip.setAutoDisconnect(false);
		
		byte[] fullBuffer = readBuffer(address);
		
		mChip.setAutoDisconnect(autoDisconnect);
		
		// Without a readable page, nothing is written.
		if(fullBuffer == null) {
			return;
		}
		
		System.arraycopy(fullBuffer, 0, buffer, 0, 4);
			
		buffer[b] = data;
		
		write(address, buffer);
	}	
	
	/**
	 * Bits set in bit are replaced by the same bits of bitValue, so bitValue must hold the value
	 * at the bit's position: bit 0x20 with bitValue 1 clears bit 5, and with bitValue 0x20 it sets
	 * it.
	 */
	public void writeBit(int address, int b, int bit, int bitValue) {
		
		final boolean autoDisconnect = mChip.isAutoDisconnect();
		
		byte[] buffer      = new byte[4];
		
		mChip.setAutoDisconnect(false);
		
		byte[] fullBuffer = readBuffer(address);
		
		mChip.setAutoDisconnect(autoDisconnect);
		
		if(fullBuffer == null) {
			return;
		}
		
		System.arraycopy(fullBuffer, 0, buffer, 0, 4);
		
		// Example: byte 0xA0, bit 0x20, bitValue 0 gives bConfig 0x80, value 0, result 0x80.
		byte bConfig = (byte) (buffer[b] & ~bit & 0xff);
		byte value = (byte) (bitValue & bit);	
		
		buffer[b] = (byte) (bConfig | value);            
		
		write(address, buffer);
	}
	
}
