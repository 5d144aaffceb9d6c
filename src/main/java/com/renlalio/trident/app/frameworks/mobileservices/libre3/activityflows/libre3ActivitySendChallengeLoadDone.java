/*
 * Supplies a libre3Activity step that keeps no Java state: its constructor forwards the flow
 * definition, and begin, handle and end run as native methods.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.activityflows;

import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowController;
import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowDefinition;
import com.renlalio.trident.app.frameworks.stateflowcontroller.FlowEvent;

import scp.Loader;

public class libre3ActivitySendChallengeLoadDone extends libre3Activity {

	// Loads and initialises the native code behind this class.
	static {
		System.loadLibrary("scp");
		// Runs after loadLibrary, inside the same static block, so it executes once per class
		// load; the constant is this class's own.
		Loader.l(-1841446650);
	}

	public libre3ActivitySendChallengeLoadDone(ActivityFlowDefinition definition)
	{
		super(definition);
	}

	@Override
	public native boolean begin(ActivityFlowController controller, long gateID);

	@Override
	public native void end(ActivityFlowController controller);

	@Override
	public native boolean handle(ActivityFlowController controller, FlowEvent event);

}
