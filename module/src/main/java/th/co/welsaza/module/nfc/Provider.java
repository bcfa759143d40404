/*
 * Base for register-backed providers: the constructor stores the RegisterProvider, then calls
 * setRegisterAddress and setDefaultBit; both run before subclass field initializers, so they may
 * use mRegister but not subclass instance fields.
 */
package th.co.welsaza.module.nfc;

import th.co.welsaza.module.nfc.providers.RegisterProvider;

public abstract class Provider implements Define {
	
	@SuppressWarnings("unused")
	private static final String TAG = Provider.class.getSimpleName();
	
	protected final RegisterProvider mRegister;
	
	protected Provider(RegisterProvider registerProvider) {
		this.mRegister = registerProvider;
		this.setRegisterAddress ();
		this.setDefaultBit      ();
	}
	
	
	abstract protected void setRegisterAddress();
	abstract protected void setDefaultBit();

}
