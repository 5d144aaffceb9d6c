/*
 * An MSLibre3Event subtype that adds no fields or methods beyond loading the scp library.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3AuthenticateEvent extends MSLibre3Event {

	static {
		System.loadLibrary("scp");
	}

	public MSLibre3AuthenticateEvent() {
		super();
	}

}
