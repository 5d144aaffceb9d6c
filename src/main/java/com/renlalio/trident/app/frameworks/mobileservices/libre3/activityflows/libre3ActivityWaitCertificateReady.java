/*
 * Declares a libre3Activity flow step that holds no Java fields and delegates begin, handle and
 * end to native methods.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.activityflows;

import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowController;
import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowDefinition;
import com.renlalio.trident.app.frameworks.stateflowcontroller.FlowEvent;

import scp.Loader;

public class libre3ActivityWaitCertificateReady extends libre3Activity {

	// Loads and initialises the native code behind this class.
	static {
		// Runs once, when the class is first initialised, before any instance or native method of
		// it is used; every class shown names this same library.
		System.loadLibrary("scp");
		Loader.l(-1817824976);
	}

	public libre3ActivityWaitCertificateReady(ActivityFlowDefinition definition)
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
