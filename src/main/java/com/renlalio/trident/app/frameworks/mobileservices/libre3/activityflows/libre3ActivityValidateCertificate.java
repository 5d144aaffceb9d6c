/*
 * A libre3Activity flow step with native begin, handle and end; the constructor does nothing
 * beyond passing the definition to the base class.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.activityflows;

import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowController;
import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowDefinition;
import com.renlalio.trident.app.frameworks.stateflowcontroller.FlowEvent;

import scp.Loader;

public class libre3ActivityValidateCertificate extends libre3Activity {

	// Loads and initialises the native code behind this class.
	static {
		System.loadLibrary("scp");
		Loader.l(749267952);
	}

	public libre3ActivityValidateCertificate(ActivityFlowDefinition definition)
	{
		super(definition);
	}

	/**
	 * Overrides the base begin with a native one taking the controller and a long gate ID; the
	 * boolean result is produced natively.
	 */
	@Override
	public native boolean begin(ActivityFlowController controller, long gateID);

	@Override
	public native void end(ActivityFlowController controller);

	@Override
	public native boolean handle(ActivityFlowController controller, FlowEvent event);

}
