/*
 * Extends MSLibre3Event with nothing but a no-argument constructor and the scp library load.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3AuthenticationRequiredEvent extends MSLibre3Event {

	static {
		System.loadLibrary("scp");
	}

	public MSLibre3AuthenticationRequiredEvent() {
		super();
	}

}
