/*
 * A data-free MSLibre3Event subclass; creating it just calls the base constructor.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3CertificateAcceptedEvent extends MSLibre3Event {

	static {
		System.loadLibrary("scp");
	}

	public MSLibre3CertificateAcceptedEvent() {
		super();
	}

}
