package th.co.welsaza.module.nfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefRecord;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;

import java.io.IOException;

import th.co.welsaza.module.nfc.providers.RegisterProvider;
import th.co.welsaza.module.utils.PackageUtils;
import th.co.welsaza.module.utils.TagStatus;

public abstract class SicChip extends Nfc  { 
				
		    protected NfcA mNfcA;
		    protected Ndef mNdef;
		    protected NdefFormatable mNdefFormatable;
		    
		    protected byte                                   response;
		    protected boolean                                autoDisconnect = true;
		    protected RegisterProvider                       mRegister;

		    protected abstract void setPeripheral(); 
		    		    
		    /**
		     * setPeripheral runs from this constructor, before any subclass field initialisers.
		     */
		    protected SicChip () { setPeripheral(); }	
	
		    @Override
			public void onNewIntent(Activity activity, Intent intent)
		    {
		        super.onNewIntent(activity, intent);
		        // The tech handles are replaced only when a tag was found; otherwise the previous
		        // handles stay.
		        if (isFoundTag())
		        {
		            mNfcA = NfcA.get(getTag()); 
		            mNdef = Ndef.get(getTag());
		            mNdefFormatable = NdefFormatable.get(getTag());
		        }
		    }
		    
		    /**
		     * mNfcA is set only by onNewIntent, so this needs a tag found first. True only for an
		     * ID of at least 4 bytes starting with 0x39.
		     */
		    public boolean checkedUid()
		    {
		   	    byte[] uid = mNfcA.getTag().getId();

		   	    if (uid != null && uid.length >= 4 && uid[0] == 0x39)
		   	    {
		   	    	return true;
		   	    }
		  
		   	    return false;
		    }
		    
		    public RegisterProvider getRegister() { return mRegister; }
		    @Override
		    public byte[] autoTransceive(byte[] send_data) { return autoTransceive(autoDisconnect, send_data); }
		    public byte[] autoTransceive(byte[]... send_data) { return autoTransceive(autoDisconnect, send_data); }
		    
		    public void resetTag() 
		    { 
		        new ResetTagHandlerThread().start();	
		    }
		    
		    /**
		     * Runs on its own thread, holding the chip's lock as an exchange does, and catches every
		     * exception, so the caller gets no result or status change from the reset.
		     */
		    private class ResetTagHandlerThread extends Thread {
		    	
		        @Override
		        public void run() {
		 
		        	synchronized (SicChip.this) {
		        	try {
		        		
		        	    if (!mNfcA.isConnected())
		        	    {
		        	    	mNfcA.connect();
		        	    }
		        	    
		                mNfcA.setTimeout(50);
		                mNfcA.transceive(new byte[] { (byte) 0xB0            });

		            } catch (Exception io) {
		            	
		            }
		        	}
		        }
		    }
		 
		    /**
		     * Sets the status to EXCHANGE on success. On an IOException whose message contains
		     * "Transceive failed" it is RESP_FAIL; on other IOExceptions it is DISAPPEAR. Other
		     * exceptions give RESP_FAIL, or DISAPPEAR when they carry no message. response holds the
		     * first reply byte, or Flag.NULL after any failure.
		     */
		    @Override
		    public synchronized byte[] autoTransceive(boolean disconnect, byte[] send_data) {

		        byte[] recv = null;
				try
		        {
		            if (!mNfcA.isConnected())
		            {
		                mNfcA.connect();
		            }
		         
		    	    setNfcTimeout(getTimeout());
		            recv = mNfcA.transceive(send_data);

		            response = recv[0];
		            setStatus(TagStatus.EXCHANGE);
		        }
		        catch (IOException e)
		        {
		        	if (e.getMessage() != null && e.getMessage().contains("Transceive failed")) 
		        	{
		        	    setStatus(TagStatus.RESP_FAIL);
		        	}
		        	else {
		        	    setStatus(TagStatus.DISAPPEAR);
		        	}
		        	response = Flag.NULL;
		        }
		        catch (Exception e)
		        {
		        	if (e.getMessage() == null) {
		                setStatus(TagStatus.DISAPPEAR);
		        	} else {
		        		setStatus(TagStatus.RESP_FAIL);
		        	}
		        	response = Flag.NULL;
		        }
		        finally
		        {
		            // Passing false keeps the connection open, so a following exchange can reuse
		            // it; otherwise it is closed after a failure too.
		            if (disconnect) {

		            	closeQuietly(mNfcA);
		            }
		        }
		        
		        return recv;
		    }
		    

		    /**
		     * Sends the frames in order over one connection with one timeout, and closes only
		     * after the last frame or a failure. The replies are concatenated in the same order.
		     */
		    public synchronized byte[] autoTransceive(boolean disconnect, byte[]... send_data) {

		        // After a failure, the replies gathered so far are still returned.
		        byte[] result = {};
				try
		        {
		            if (!mNfcA.isConnected())
		            {
		                mNfcA.connect();
		            }
		         
		    	    setNfcTimeout(getTimeout());
		            for (byte[] data : send_data) {

		            	byte[] recv = mNfcA.transceive(data);
		                result = PackageUtils.getInstance().concat(result, recv);
		            }
		            
		            response = result[0];
		            setStatus(TagStatus.EXCHANGE);
		        }
		        catch (IOException e)
		        {
		        	if (e.getMessage() != null && e.getMessage().contains("Transceive failed")) 
		        	{
		        	    setStatus(TagStatus.RESP_FAIL);
		        	}
		        	else {
		        	    setStatus(TagStatus.DISAPPEAR);
		        	}
		        	response = Flag.NULL;
		        }
		        catch (Exception e)
		        {
		        	if (e.getMessage() == null) {
		                setStatus(TagStatus.DISAPPEAR);
		        	} else {
		        		setStatus(TagStatus.RESP_FAIL);
		        	}
		        	response = Flag.NULL;
		        }
		        finally
		        {
		            if (disconnect) {
		            	
		            	closeQuietly(mNfcA);
		            }
		        }

		        return result;
		    }

		    /**
		     * A close that fails, or finds no tag, is passed over: it leaves the status as it is.
		     */
		    protected void closeQuietly(TagTechnology technology) {
		        try {
		            technology.close();
		        } catch (Exception e) {
		        }
		    }
		    
		    /**
		     * Uses the message cached when the tag was discovered, with no tag I/O. Null without
		     * Ndef support or a cached message.
		     */
		    public NdefRecord[] readNdefRecord() {
		        return (mNdef != null && mNdef.getCachedNdefMessage() != null) ? mNdef.getCachedNdefMessage().getRecords() : null;
		    }
		    
		    public boolean isAutoDisconnect() { return autoDisconnect; }
		    public void setAutoDisconnect(boolean autoDisconnect) { this.autoDisconnect = autoDisconnect; }
		    
		    /**
		     * Providers check this before trusting a reply or updating their caches.
		     */
		    public boolean isSendCompleted() { 
		    	return TagStatus.EXCHANGE == getStatus();
		    }
		}
