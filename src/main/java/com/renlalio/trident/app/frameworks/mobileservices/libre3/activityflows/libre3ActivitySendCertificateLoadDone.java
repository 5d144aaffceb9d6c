/*
 * Declares one libre3Activity step whose begin, handle and end callbacks are all implemented in
 * native code, so the Java class only hands its flow definition upward and loads the scp library
 * on first use.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.activityflows;

import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowController;
import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowDefinition;
import com.renlalio.trident.app.frameworks.stateflowcontroller.FlowEvent;

import scp.Loader;

public class libre3ActivitySendCertificateLoadDone extends libre3Activity {

	// Loads and initialises the native code behind this class.
	static {
		System.loadLibrary("scp");
		Loader.l(-807970548);
	}

	public libre3ActivitySendCertificateLoadDone(ActivityFlowDefinition definition)
	{
		// No Java-side state is set here, and the class declares no fields.
		super(definition);
	}

	@Override
	public native boolean begin(ActivityFlowController controller, long gateID);

	@Override
	public native void end(ActivityFlowController controller);

	@Override
	public native boolean handle(ActivityFlowController controller, FlowEvent event);

}
