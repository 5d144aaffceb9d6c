/*
 * Final, field-free class whose only work is loading the scp library on first use.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public final class EventsTestSuite {

	static {
		System.loadLibrary("scp");
	}

	public EventsTestSuite() {
		super();
	}

}
