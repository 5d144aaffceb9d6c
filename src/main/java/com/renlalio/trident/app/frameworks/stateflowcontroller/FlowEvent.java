package com.renlalio.trident.app.frameworks.stateflowcontroller;

import com.renlalio.trident.app.frameworks.mobileservices.MSEvent;

/**
 * Base of the events an ActivityFlowController routes. The flow definitions name events by their
 * class simple name.
 */
public class FlowEvent extends MSEvent {
    public FlowEvent() {
        super();
    }
}
