/*
 * Gives the libre3 flow's activities a common type; it adds nothing to StateActivity, so each
 * subclass still implements begin, end and handle itself.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.activityflows;

import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowDefinition;
import com.renlalio.trident.app.frameworks.stateflowcontroller.StateActivity;

/**
 * Base of the libre3 sensor flow's activities.
 */
public abstract class libre3Activity extends StateActivity {
	public libre3Activity(ActivityFlowDefinition definition) {
		super(definition);
	}
}
