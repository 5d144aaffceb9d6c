/*
 * MSLibre3Event subtype with no fields, whose construction calls only the superclass constructor.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3CommandSentEvent extends MSLibre3Event {

	static {
		System.loadLibrary("scp");
	}

	public MSLibre3CommandSentEvent() {
		super();
	}

}
