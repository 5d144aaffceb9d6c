package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import scp.Loader;

public class MSLibre3AuthenticationFailedEvent extends MSLibre3Event {

	// Loads and initialises the native code behind this class.
	static {
		System.loadLibrary("scp");
		// Runs after loadLibrary. The argument is specific to this event class.
		Loader.l(-814361479);
	}

	/**
	 * No getter exists for this field, so callers read lifeCount directly.
	 */
	public Integer lifeCount;

	public MSLibre3AuthenticationFailedEvent(String theSerialNumber, Integer theLifeCount) {
		super();
		Object[] state;

		// The native side packs the arguments and then fills in this instance's fields.
		state = $scp$Be0abd14e(theSerialNumber, theLifeCount);
		// Must run after super() and after the packing call, since it needs both this and the
		// state array.
		$scp$Ee0abd14e(this, state);
	}

	public native String getSerialNumber();

	private static native void $scp$Ee0abd14e(Object target, Object state);

	private static native Object[] $scp$Be0abd14e(String serialNumber,
			Integer lifeCount);

	private String serialNumber;

}
