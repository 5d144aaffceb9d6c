/*
 * Final, empty class whose static block loads the scp library when first used.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public final class MSLibre3ConnectedEventTest {

	static {
		System.loadLibrary("scp");
	}

	public MSLibre3ConnectedEventTest() {
		super();
	}

}
