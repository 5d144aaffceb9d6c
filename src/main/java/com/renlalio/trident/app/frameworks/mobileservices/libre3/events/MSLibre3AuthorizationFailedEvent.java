package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import scp.Loader;

public class MSLibre3AuthorizationFailedEvent extends MSLibre3Event {

	// Loads and initialises the native code behind this class.
	static {
		System.loadLibrary("scp");
		// Runs only after loadLibrary. The argument is unique to this class.
		Loader.l(-1262436976);
	}

	/**
	 * No getter exists for this field, so callers read lifeCount directly.
	 */
	public Integer lifeCount;

	public MSLibre3AuthorizationFailedEvent(String theSerialNumber, Integer theLifeCount) {
		super();
		Object[] state;

		// The native side packs the arguments and then fills in this instance's fields.
		state = $scp$B1b29f105(theSerialNumber, theLifeCount);
		// Must follow super() and the packing call, because it takes both this and the state
		// array.
		$scp$E1b29f105(this, state);
	}

	public native String getSerialNumber();

	private static native void $scp$E1b29f105(Object target, Object state);

	private static native Object[] $scp$B1b29f105(String serialNumber,
			Integer lifeCount);

	private String serialNumber;

}
