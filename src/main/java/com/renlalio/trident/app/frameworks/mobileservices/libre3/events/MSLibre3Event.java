/*
 * Serves as the base that the event classes in this package extend to reach FlowEvent.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import com.renlalio.trident.app.frameworks.mobileservices.MSDevice;
import com.renlalio.trident.app.frameworks.stateflowcontroller.FlowEvent;

public class MSLibre3Event extends FlowEvent {
    public MSLibre3Event(){
        super();
    }

    /**
     * Narrows the return type so a chained call such as new X().setDevice(d) yields MSLibre3Event,
     * not FlowEvent; the device handling itself stays in FlowEvent.
     */
    @Override
    public MSLibre3Event setDevice(MSDevice device) {
        super.setDevice(device);
        return this;
    }
}
