/*
 * Defines a libre3Activity step whose flow callbacks begin, handle and end all run in native code;
 * Java contributes only the constructor and library loading.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.activityflows;

import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowController;
import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowDefinition;
import com.renlalio.trident.app.frameworks.stateflowcontroller.FlowEvent;

import scp.Loader;

public class libre3ActivityStartAuthorization extends libre3Activity {

	// Loads and initialises the native code behind this class.
	static {
		System.loadLibrary("scp");
		// Each activity class passes its own distinct constant here, so the value is not shared
		// between classes.
		Loader.l(1908379012);
	}

	public libre3ActivityStartAuthorization(ActivityFlowDefinition definition)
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
