/*
 * MSLibre3Event subtype without fields, whose constructor only calls the base constructor.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3CertificateSentEvent extends MSLibre3Event {

	static {
		System.loadLibrary("scp");
	}

	public MSLibre3CertificateSentEvent() {
		super();
	}

}
