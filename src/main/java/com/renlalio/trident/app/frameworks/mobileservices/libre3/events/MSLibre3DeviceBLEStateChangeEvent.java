/*
 * Carries one on/off flag for a Bluetooth state change as a flow event; the flag is fixed at
 * construction, and there is no setter.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3DeviceBLEStateChangeEvent extends MSLibre3Event {
    private boolean bleStateOn;

    public MSLibre3DeviceBLEStateChangeEvent(final boolean bleStateOn) {
        super();
        this.bleStateOn = bleStateOn;
    }

    public boolean isBleStateOn() {
        return bleStateOn;
    }

    @Override
    public String toString() {
        // Appends the flag after the base text, e.g. true gives base + " {bleStateOn=true}".
        return  super.toString() +" {" +
                "bleStateOn=" + bleStateOn +
                '}';
    }
}
