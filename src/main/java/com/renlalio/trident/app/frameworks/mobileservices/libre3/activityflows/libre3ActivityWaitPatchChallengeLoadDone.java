/*
 * A libre3Activity subclass acting as one step of the flow; begin, handle and end are native
 * overrides, and construction only passes the flow definition upward.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.activityflows;

import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowController;
import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowDefinition;
import com.renlalio.trident.app.frameworks.stateflowcontroller.FlowEvent;

import scp.Loader;

public class libre3ActivityWaitPatchChallengeLoadDone extends libre3Activity {

	// Loads and initialises the native code behind this class.
	static {
		System.loadLibrary("scp");
		Loader.l(-1935751245);
	}

	public libre3ActivityWaitPatchChallengeLoadDone(ActivityFlowDefinition definition)
	{
		super(definition);
	}

	@Override
	public native boolean begin(ActivityFlowController controller, long gateID);

	@Override
	public native void end(ActivityFlowController controller);

	/**
	 * Native like begin and end, and this class has no Java code that inspects the FlowEvent or
	 * the result.
	 */
	@Override
	public native boolean handle(ActivityFlowController controller, FlowEvent event);

}
