/*
 * Another native-backed libre3Activity step: begin, handle and end have no Java bodies, and
 * construction just passes the ActivityFlowDefinition to libre3Activity.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.activityflows;

import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowController;
import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowDefinition;
import com.renlalio.trident.app.frameworks.stateflowcontroller.FlowEvent;

import scp.Loader;

public class libre3ActivitySendEphemeral extends libre3Activity {

	// Loads and initialises the native code behind this class.
	static {
		System.loadLibrary("scp");
		Loader.l(-981800667);
	}

	public libre3ActivitySendEphemeral(ActivityFlowDefinition definition)
	{
		super(definition);
	}

	@Override
	public native boolean begin(ActivityFlowController controller, long gateID);

	@Override
	public native void end(ActivityFlowController controller);

	/**
	 * Native; given the controller and a FlowEvent, it returns a boolean computed outside Java.
	 */
	@Override
	public native boolean handle(ActivityFlowController controller, FlowEvent event);

}
