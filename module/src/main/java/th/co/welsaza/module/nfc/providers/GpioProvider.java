/*
 * Drives the chip's GPIO pins through RegisterProvider registers: three mode registers, one output
 * register and one input register, whose addresses a subclass sets in the static fields. Mode and
 * output changes are a read-modify-write on the cached register value, followed by a register
 * write that updates the cache on success. Input reads always go to the chip. Pin arguments are
 * bit masks, so one call can act on several pins.
 */
package th.co.welsaza.module.nfc.providers;

import android.util.Log;

import th.co.welsaza.module.nfc.Define;
import th.co.welsaza.module.nfc.Provider;
import th.co.welsaza.module.nfc.SicChip;

public abstract class GpioProvider extends Provider {
	
	private static final String TAG = GpioProvider.class.getSimpleName();

	public static final int Address_Mode_0 = 0x00, 
			    	        Address_Mode_1 = 0x01,
			    	        Address_Mode_2 = 0x02;
	
    /**
     * Pin masks combine with OR; Pin_LNib covers Pin_0 to Pin_3 and Pin_HNib covers Pin_4 to
     * Pin_7.
     */
    public static final int Pin_0 = Define.BIT0,
					  	    Pin_1 = Define.BIT1,
					  	    Pin_2 = Define.BIT2,                     
					  	    Pin_3 = Define.BIT3,                     
					  	    Pin_4 = Define.BIT4,                     
					  	    Pin_5 = Define.BIT5,                     
					  	    Pin_6 = Define.BIT6,
					  	    Pin_7 = Define.BIT7,
	                            
			  	    Pin_LNib = Pin_0 | Pin_1 | Pin_2 | Pin_3,                     
	                Pin_HNib = Pin_4 | Pin_5 | Pin_6 | Pin_7,                     
	 
	   Pin_All = Pin_LNib | Pin_HNib;

    public static int Pin_Power_Ready;
    public static int Pin_RF_Busy;
    public static int Pin_RF_Detected;

    /**
     * These are static and so shared by every instance. They must be set by the time the super
     * constructor returns, for example in setRegisterAddress, to reach ADDRESS_GPIO_MODE.
     */
    protected static byte ADDRESS_GPIO_MODE_0,    
       	                  ADDRESS_GPIO_MODE_1,
       	                  ADDRESS_GPIO_MODE_2,
               
       	                  ADDRESS_GPIO_OUT,
       	                  ADDRESS_GPIO_IN;
    
    /**
     * Filled after super() returns, from the static addresses as they stand at that moment; later
     * changes to the statics are not seen here.
     */
    private int[] ADDRESS_GPIO_MODE = new int[3]; 
    
	protected GpioProvider(SicChip chip) {
		super(chip.getRegister());
		
		ADDRESS_GPIO_MODE[0] = ADDRESS_GPIO_MODE_0;
		ADDRESS_GPIO_MODE[1] = ADDRESS_GPIO_MODE_1;
		ADDRESS_GPIO_MODE[2] = ADDRESS_GPIO_MODE_2;
	}
	
    /**
     * Indexed by Address_Mode_0 to Address_Mode_2, and any other index throws
     * ArrayIndexOutOfBoundsException. Returns the cached mode byte or reads it; a failed read
     * gives 0, never null.
     */
    public Byte getMode(int GPIO_Address_Mode) {
    	return mRegister.readBuffer(ADDRESS_GPIO_MODE[GPIO_Address_Mode]);
    }
    
    public void setMode(int GPIO_Address_Mode, int GPIO_Pin_Mode) {
    	mRegister.write(ADDRESS_GPIO_MODE[GPIO_Address_Mode], GPIO_Pin_Mode);
    }

    /**
     * A GPIO_Pin_Mode of zero clears the pins and any other value sets them. Example: mode 0x0F
     * with Pin_4 and mode 1 writes 0x1F.
     */
    public void setModeBit(int GPIO_Address_Mode, int GPIO_Pin, int GPIO_Pin_Mode) {
    	
        byte mode = mRegister.readBuffer(ADDRESS_GPIO_MODE[GPIO_Address_Mode]);

        if (GPIO_Pin_Mode == 0) 
        {
        	mode &= ~GPIO_Pin;
        }
        else
        {
        	mode |= GPIO_Pin;
        }
        
    	mRegister.write(ADDRESS_GPIO_MODE[GPIO_Address_Mode], mode);
    }
 
    public byte getOutput() {
    	return mRegister.readBuffer(ADDRESS_GPIO_OUT);
    }
    
    public void setOutput(int GPIO_PortVal) {
    	mRegister.write(ADDRESS_GPIO_OUT, GPIO_PortVal);
    }

    /**
     * Same read-modify-write on the output register; a failed read starts from 0, so the write
     * then sets every other pin low.
     */
    public void setOutputBit(int GPIO_Pin, int GPIO_BitVal) {
    	
        byte output = mRegister.readBuffer(ADDRESS_GPIO_OUT);

        if (GPIO_BitVal == 0) 
        {
        	output &= ~GPIO_Pin;
        }
        else
        {
        	output |= GPIO_Pin;
        }
        
    	mRegister.write(ADDRESS_GPIO_OUT, output);
    }

    /**
     * Reads the chip rather than the cache, and logs an error when the exchange fails; the result
     * is then null.
     */
    public Byte getInput() {
    	Byte recv = mRegister.read(ADDRESS_GPIO_IN);
    	if(recv == null) {
    		Log.e(TAG, "Can not get GpioProvider input.");
    	}
    	
    	return recv;
    }

    /**
     * Returns 1 only when every pin in the mask reads high, so Pin_LNib needs all four low-nibble
     * pins set.
     */
    public Byte getInputBit(int GPIO_Pin) {
    	Byte   recv  = mRegister.read(ADDRESS_GPIO_IN);
    	if(recv == null) {
    		Log.e(TAG, "Can not get GpioProvider input.");
    		return null;
    	}
    	
    	if((recv.byteValue() & GPIO_Pin) == GPIO_Pin) {
    		return 0x01;
    	}
    	
    	return 0x00;
    }

    public void setHighOutput(int GPIO_Pin) {
    	setOutputBit(GPIO_Pin, 0x01);
    }
    
    public void setLowOutput(int GPIO_Pin) {
    	setOutputBit(GPIO_Pin, 0x00);
    }

    /**
     * Inverts the masked pins and keeps the rest. Example: output 0x05 and pin 0x03 give sel 0x02
     * and uns 0x04, so 0x06 is written.
     */
    public void setToggleOutput(int GPIO_Pin) {
    	
    	byte output = getOutput();
    	
        byte sel = (byte) (GPIO_Pin & ~output);
        byte uns = (byte) (~GPIO_Pin & output);

        setOutput(sel | uns);
    }
}
