/*
 * MSLibre3Event subtype with no data of its own; its static block loads the scp library.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3AuthorizationRequiredEvent extends MSLibre3Event {

	static {
		System.loadLibrary("scp");
	}

	public MSLibre3AuthorizationRequiredEvent() {
		super();
	}

}
