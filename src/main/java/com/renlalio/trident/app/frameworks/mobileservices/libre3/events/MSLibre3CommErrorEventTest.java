/*
 * Final class with no members besides its constructor; loading it loads the scp library.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public final class MSLibre3CommErrorEventTest {

	static {
		System.loadLibrary("scp");
	}

	public MSLibre3CommErrorEventTest() {
		super();
	}

}
