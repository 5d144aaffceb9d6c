/*
 * Adds nothing to MSLibre3Event except the scp library load and a plain constructor.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3BackFillRequiredEvent extends MSLibre3Event {

	static {
		System.loadLibrary("scp");
	}

	public MSLibre3BackFillRequiredEvent() {
		super();
	}

}
