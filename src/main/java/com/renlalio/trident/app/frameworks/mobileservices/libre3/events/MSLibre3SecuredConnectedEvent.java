/*
 * Marks a secured connection by passing the connected event's time, address, name and signal
 * strength unchanged to the parent, adding no state.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import java.util.Date;

public class MSLibre3SecuredConnectedEvent extends MSLibre3ConnectedEvent {
    public MSLibre3SecuredConnectedEvent(Date time, String deviceAddress, String deviceName, int rssi) {
        super(time, deviceAddress, deviceName, rssi);
    }
}
