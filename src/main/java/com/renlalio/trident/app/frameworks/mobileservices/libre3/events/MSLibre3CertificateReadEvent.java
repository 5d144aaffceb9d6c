package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import scp.Loader;

public class MSLibre3CertificateReadEvent extends MSLibre3Event {

	// Loads and initialises the native code behind this class.
	static {
		System.loadLibrary("scp");
		// Must follow loadLibrary. The argument is specific to this class.
		Loader.l(-1654910809);
	}

	public MSLibre3CertificateReadEvent(byte[] theData) {
		super();
		Object[] state;

		// The native side packs the arguments and then fills in this instance's fields.
		state = $scp$B2d5e36a0(theData);
		// Must run after super() and the packing call. Until then, data is null.
		$scp$E2d5e36a0(this, state);
	}

	public native byte[] getData();

	private static native void $scp$E2d5e36a0(Object target, Object state);

	private static native Object[] $scp$B2d5e36a0(byte[] data);

	private byte[] data;
}
