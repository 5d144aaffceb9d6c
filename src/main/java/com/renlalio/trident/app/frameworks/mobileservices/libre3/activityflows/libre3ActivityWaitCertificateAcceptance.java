/*
 * Implements one libre3Activity step in native code: the three flow callbacks are native
 * overrides, and the Java constructor only calls the superclass with its definition.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.activityflows;

import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowController;
import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowDefinition;
import com.renlalio.trident.app.frameworks.stateflowcontroller.FlowEvent;

import scp.Loader;

public class libre3ActivityWaitCertificateAcceptance extends libre3Activity {

	// Loads and initialises the native code behind this class.
	static {
		System.loadLibrary("scp");
		Loader.l(-520409458);
	}

	/**
	 * The definition argument goes to libre3Activity unchanged, and this class adds no checks of
	 * its own on it.
	 */
	public libre3ActivityWaitCertificateAcceptance(ActivityFlowDefinition definition)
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
