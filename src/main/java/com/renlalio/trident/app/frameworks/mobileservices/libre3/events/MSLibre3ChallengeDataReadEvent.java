package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import scp.Loader;

public class MSLibre3ChallengeDataReadEvent extends MSLibre3Event {

	// Loads and initialises the native code behind this class.
	static {
		System.loadLibrary("scp");
		// Runs only after loadLibrary. The argument is unique to this class.
		Loader.l(-10212189);
	}

	public MSLibre3ChallengeDataReadEvent(byte[] theData) {
		super();
		Object[] state;

		// The native side packs the arguments and then fills in this instance's fields.
		state = $scp$Ba6557a4a(theData);
		// Must follow super() and the packing call. Until then, data holds null.
		$scp$Ea6557a4a(this, state);
	}

	public native byte[] getData();

	private static native void $scp$Ea6557a4a(Object target, Object state);

	private static native Object[] $scp$Ba6557a4a(byte[] data);

	private byte[] data;
}
