/*
 * A libre3Activity subclass for one flow step, where all three flow callbacks are native and the
 * only Java logic is the constructor call to the superclass.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.activityflows;

import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowController;
import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowDefinition;
import com.renlalio.trident.app.frameworks.stateflowcontroller.FlowEvent;

import scp.Loader;

public class libre3ActivitySendChallengeResponse extends libre3Activity {

	// Loads and initialises the native code behind this class.
	static {
		System.loadLibrary("scp");
		Loader.l(-2031963383);
	}

	public libre3ActivitySendChallengeResponse(ActivityFlowDefinition definition)
	{
		super(definition);
	}

	/**
	 * Native; takes the controller and a long gate ID and returns a boolean to its caller.
	 */
	@Override
	public native boolean begin(ActivityFlowController controller, long gateID);

	@Override
	public native void end(ActivityFlowController controller);

	@Override
	public native boolean handle(ActivityFlowController controller, FlowEvent event);

}
