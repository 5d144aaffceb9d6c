/*
 * Gives a libre3Activity step whose behaviour lives in native begin, handle and end; the Java part
 * loads the scp library and forwards the definition.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.activityflows;

import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowController;
import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowDefinition;
import com.renlalio.trident.app.frameworks.stateflowcontroller.FlowEvent;

import scp.Loader;

public class libre3ActivityWaitChallengeLoad extends libre3Activity {

	// Loads and initialises the native code behind this class.
	static {
		System.loadLibrary("scp");
		Loader.l(-1080985140);
	}

	public libre3ActivityWaitChallengeLoad(ActivityFlowDefinition definition)
	{
		super(definition);
	}

	@Override
	public native boolean begin(ActivityFlowController controller, long gateID);

	@Override
	public native void end(ActivityFlowController controller);

	/**
	 * Native; the controller and the incoming FlowEvent go in and a boolean comes back, with no
	 * Java fallback.
	 */
	@Override
	public native boolean handle(ActivityFlowController controller, FlowEvent event);

}
