/*
 * Carries no payload beyond MSLibre3Event, and its static block loads the scp library.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3CertificateReadyEvent extends MSLibre3Event {

	static {
		System.loadLibrary("scp");
	}

	public MSLibre3CertificateReadyEvent() {
		super();
	}

}
