package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import scp.Loader;

public class MSLibre3CommErrorEvent extends MSLibre3Event{

	// Loads and initialises the native code behind this class.
	static {
		System.loadLibrary("scp");
		// Must follow loadLibrary. The argument is specific to this class.
		Loader.l(-1815151537);
	}

	public MSLibre3CommErrorEvent(String theSerialNumber, int theErrorType, int theErrorCode) {
		super();
		Object[] state;

		// The native side packs the arguments and then fills in this instance's fields.
		state = $scp$B02858c94(theSerialNumber, theErrorType, theErrorCode);
		// Must follow super() and the packing call, since it needs this and the state array.
		$scp$E02858c94(this, state);
	}

	public native String getSerialNumber();

	public native int getErrorType();

	public native int getErrorCode();

	@Override
	public native String toString();

	private static native void $scp$E02858c94(Object target, Object state);

	private static native Object[] $scp$B02858c94(String serialNumber, int errorType, int errorCode);

	/**
	 * Until the native fill-in runs, errorType and errorCode are 0 and serialNumber is null.
	 */
	private String serialNumber;
	private int errorType;
	private int errorCode;

}
