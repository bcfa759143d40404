/*
 * Reads power status flags from one register, reusing the cached value for calls made within 500
 * ms of the previous call. Each is* check passes only when every bit of its static mask is set in
 * the status byte.
 */
package th.co.welsaza.module.nfc.providers;

import th.co.welsaza.module.nfc.Provider;
import th.co.welsaza.module.nfc.SicChip;

public abstract class StatusProvider extends Provider {

	@SuppressWarnings("unused")
	private static final String TAG = StatusProvider.class.getName();

    public static int SCAP_RDY,
                 XVDD_RDY,
                 RSPW_RDY,
	             LDO_ON;
	
	
	protected static int ADDRESS_POWER_STATUS;
	private long latestTime = 0;
	
	protected StatusProvider(SicChip chip) {
		super(chip.getRegister());
	}

	public void clearStatus() { latestTime = 0; }
	
	/**
	 * latestTime moves forward on every call, so calls spaced under 500 ms apart keep using the
	 * cache. clearStatus sets it to 0, which forces the next call to read the chip. Only the chip
	 * read can return null.
	 */
	protected Byte getStatus(int address)
	{
		long time = System.currentTimeMillis();
		Byte   recv;
		
		if ((time - latestTime) < 500)
		{
			recv = mRegister.readBuffer(address);
		}
	    else
		{
	    	recv = mRegister.read(address);
		}
		
        latestTime = time;
		
		return recv;
    }
	
	public Byte getPowerStatus() {
    	return getStatus(ADDRESS_POWER_STATUS);
    }
	
    public boolean isPowerSuperCapReady() {
    	Byte   flag  = getPowerStatus();
    	return flag        != null && 
              (flag.byteValue() & SCAP_RDY) == SCAP_RDY;
    }
    
    public boolean isPowerXVDDReady() {
    	Byte   flag  = getPowerStatus();
    	return flag !=       null && 
              (flag.byteValue() & XVDD_RDY) == XVDD_RDY;
    }

    public boolean isReservePowerReady() {
    	Byte  flag  = getPowerStatus();
    	return flag        != null && 
              (flag.byteValue() & RSPW_RDY) == RSPW_RDY;
    }

    public boolean isLDORegulatorOn() {
    	Byte  flag  = getPowerStatus();
    	return flag        != null && 
              (flag.byteValue() & LDO_ON) == LDO_ON;
    }
}
