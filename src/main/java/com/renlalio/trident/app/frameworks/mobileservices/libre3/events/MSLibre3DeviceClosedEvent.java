/*
 * Signals a device-closed point in the flow as an event carrying no data of its own.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3DeviceClosedEvent extends MSLibre3Event {
    public MSLibre3DeviceClosedEvent(){
        super();
    }
}
