/*
 * An MSLibre3Event with no extra state, whose class load pulls in the scp library.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3ChallengeDataSentEvent extends MSLibre3Event {

	static {
		System.loadLibrary("scp");
	}

	public MSLibre3ChallengeDataSentEvent() {
		super();
	}

}
