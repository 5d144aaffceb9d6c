/*
 * Wraps one libre3Activity flow step in a thin Java shell: the constructor forwards its
 * definition, and begin, handle and end are all native methods.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.activityflows;

import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowController;
import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowDefinition;
import com.renlalio.trident.app.frameworks.stateflowcontroller.FlowEvent;

import scp.Loader;

public class libre3ActivityStartAuthentication extends libre3Activity {

	// Loads and initialises the native code behind this class.
	static {
		System.loadLibrary("scp");
		Loader.l(365584995);
	}

	public libre3ActivityStartAuthentication(ActivityFlowDefinition definition)
	{
		super(definition);
	}

	@Override
	public native boolean begin(ActivityFlowController controller, long gateID);

	/**
	 * Native with no return value; nothing in this class observes its effect.
	 */
	@Override
	public native void end(ActivityFlowController controller);

	@Override
	public native boolean handle(ActivityFlowController controller, FlowEvent event);

}
