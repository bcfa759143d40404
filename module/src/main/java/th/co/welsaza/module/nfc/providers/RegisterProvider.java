/*
 * Reads and writes single-byte chip registers through SicChip exchanges and mirrors each value in
 * a Buffer sized by getRegisterPage. Reads and writes touch the cache only when isSendCompleted
 * reports that the exchange succeeded. readBuffer serves cached values and falls back to a chip
 * read. The batched variants send several frames over one connection and handle the concatenated
 * reply.
 */
package th.co.welsaza.module.nfc.providers;

import th.co.welsaza.module.nfc.Define;
import th.co.welsaza.module.nfc.SicChip;
import th.co.welsaza.module.utils.Buffer;
import th.co.welsaza.module.utils.PackageUtils;

public abstract class RegisterProvider implements Define {
	
	private static final String TAG = RegisterProvider.class.getSimpleName();
	
	private final SicChip   mChip;
    private final Buffer   mRegBuffer;
	
	protected RegisterProvider(SicChip chip) {
		mChip   = chip;
        // getRegisterPage runs inside this constructor, before any subclass field initializer, so
        // it must not rely on subclass fields.
        mRegBuffer = Buffer.newInstance(getRegisterPage());		
	}
	
	protected abstract int getRegisterPage();
	
	public static byte[] getPackage_ClearFlags() {
		return new byte[] { (byte) 0xb4, (byte) 0xff                  };
	}

	public static byte[] getPackage_Read(int register) {
		return new byte[] { (byte) 0xb5, (byte) register               };
	}
	
	public static byte[] getPackage_Write(int register, int data) {
		return new byte[] { (byte) 0xb6, (byte) register, (byte) data };
	}
	
	/**
	 * Takes data[0] as the register and data[1] as the value; returns null when the PackageUtils
	 * size check fails.
	 */
	public static byte[] getPackage_Write(byte[] data) {
		return (PackageUtils.getInstance().checkArraySize(data, 2,data.length)) ? new byte[] { (byte) 0xb6, data[0], data[1] }: null;
	}
	
	/**
	 * A failed read gives 0, which callers cannot tell apart from a register that holds 0.
	 */
	public byte readBuffer(int register) {
		
        if(mRegBuffer.isSyncAt(register)) {
        	
        	return mRegBuffer.get(register);
        }
        
        final Byte recv = read(register);
        
        return (recv != null) ? recv : 0;
    }
	
	/**
	 * The register value is byte 1 of the reply; it is cached and returned, or null comes back on
	 * failure.
	 */
	public Byte read(int register) {
		
        byte[] recv = mChip.autoTransceive(getPackage_Read(register));

        if(mChip.isSendCompleted()) {

        	mRegBuffer.set(register, recv[1]);
 	        return recv[1];
        }

        return null;
	}
	
	/**
	 * Sends one read frame per register over one connection. The code takes each reply as two
	 * bytes, so register i's value sits at recv[i*2+1]. Example: registers {0x10, 0x20} cache
	 * recv[1] for 0x10 and recv[3] for 0x20.
	 */
	public byte[] read(byte... registerAddresses) {

		byte[][] send = new byte[registerAddresses.length][];
		
		for(int i = 0; i < send.length; i ++) {
			// The &0xff turns a negative byte such as (byte) 0x90 into 144 rather than -112.
			send[i] = getPackage_Read(registerAddresses[i]&0xff);
		}
		
		byte[] recv = mChip.autoTransceive(send);
		
        if(mChip.isSendCompleted()) {

        	for(int i = 0; i < registerAddresses.length; i ++) {
        		mRegBuffer.set(registerAddresses[i]&0xff, recv[i*2+1]);
        	}
 	        return recv;
        }

        return null;
	}
	
	/**
	 * data is cut to its low byte in both the frame and the cache.
	 */
	public void write(int register, int data) {
		mChip.autoTransceive(getPackage_Write(register, data));
		
		if(mChip.isSendCompleted()) {

        	mRegBuffer.set(register, (byte) data);
		}
	}
	

	/**
	 * Each argument is a {register, value} pair, and all pairs go over one connection; the cache
	 * takes the pairs only if the whole batch completed.
	 */
	public void write(byte[]... address_data) {

		byte[][] send = new byte[address_data.length][];
	
		for(int i = 0; i < send.length; i ++) {
			send[i] = getPackage_Write(address_data[i]);
		}
		
		mChip.autoTransceive(send);
		
		if(mChip.isSendCompleted()) {
        	mRegBuffer.set(address_data);
		}
	}
	
	public void clearFlags() {
		mChip.autoTransceive(getPackage_ClearFlags());
	}
	
	/**
	 * Replaces the bits set in pos with the same bits of valPos, holding the connection open
	 * between the read and the write. Example: register 0xF0, pos 0x30, valPos 0x10 gives 0xC0 |
	 * 0x10 = 0xD0.
	 */
	public void writeParams(int register, int pos, int valPos) {
		
		final boolean autoDisconnect = mChip.isAutoDisconnect();
		
		mChip.setAutoDisconnect(false);
		
        int bConfig = (readBuffer(register) & ~pos & 0xFF);
        int value   = (valPos & pos);

        mChip.setAutoDisconnect(autoDisconnect);
        
        write(register, bConfig | value);
	}
	
	/**
	 * Reads or writes the cache without any chip exchange.
	 */
	protected Byte getDirectlyBuffer(int register) {
		return mRegBuffer.get(register);
	}
	
	protected void setDirectlyBuffer(int register, byte data) {
		mRegBuffer.set(register, data);
	}
	
	protected enum RegisterType { NULL, RFU, READ_ONLY_STATUS, READ_WRITE_CONFIG, READ_WRITE, READ_ONLY                            }
}
