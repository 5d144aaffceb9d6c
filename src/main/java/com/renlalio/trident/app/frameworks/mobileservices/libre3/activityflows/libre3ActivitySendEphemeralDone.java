/*
 * Holds a libre3Activity flow step implemented outside Java; the static block loads the scp
 * library once, and the three overridden callbacks are native declarations.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.activityflows;

import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowController;
import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowDefinition;
import com.renlalio.trident.app.frameworks.stateflowcontroller.FlowEvent;

import scp.Loader;

public class libre3ActivitySendEphemeralDone extends libre3Activity {

	// Loads and initialises the native code behind this class.
	static {
		System.loadLibrary("scp");
		Loader.l(-2146798186);
	}

	public libre3ActivitySendEphemeralDone(ActivityFlowDefinition definition)
	{
		// Only the superclass sees the definition, because this class declares no fields to store
		// it.
		super(definition);
	}

	@Override
	public native boolean begin(ActivityFlowController controller, long gateID);

	@Override
	public native void end(ActivityFlowController controller);

	@Override
	public native boolean handle(ActivityFlowController controller, FlowEvent event);

}
