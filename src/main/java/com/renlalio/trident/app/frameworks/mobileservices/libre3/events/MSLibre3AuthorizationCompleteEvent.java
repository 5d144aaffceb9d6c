package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import scp.Loader;

public class MSLibre3AuthorizationCompleteEvent extends MSLibre3Event {

	// Loads and initialises the native code behind this class.
	static {
		System.loadLibrary("scp");
		// Must follow loadLibrary. The argument differs for each event class.
		Loader.l(1671627406);
	}

	public MSLibre3AuthorizationCompleteEvent(byte[] theWrappedkAuth,
			String theSerialNumber) {
		super();
		Object[] state;

		// The native side packs the arguments and then fills in this instance's fields.
		state = $scp$B9e1f1b39(theWrappedkAuth, theSerialNumber);
		// Needs this and the packed state, so it must stay after super() and after the packing
		// call.
		$scp$E9e1f1b39(this, state);
	}

	public native byte[] getWrappedkAuth();

	public native String getSerialNumber();

	private static native void $scp$E9e1f1b39(Object target, Object state);

	private static native Object[] $scp$B9e1f1b39(byte[] wrappedkAuth,
			String serialNumber);

	/**
	 * No Java code in this class reads or assigns these fields. Only the native methods reach
	 * them.
	 */
	private byte[] wrappedkAuth;

	private String serialNumber;
}
