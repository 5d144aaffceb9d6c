package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import scp.Loader;

public class MSLibre3BLELoginEvent extends MSLibre3Event {

	// Loads and initialises the native code behind this class.
	static {
		System.loadLibrary("scp");
		Loader.l(-714284229);
	}

	public MSLibre3BLELoginEvent() {
		super();
	}

	/**
	 * toString is native, so its output is defined by the library.
	 */
	@Override
	public native String toString();

}
