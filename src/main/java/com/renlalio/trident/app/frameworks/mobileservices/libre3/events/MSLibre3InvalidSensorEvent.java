/*
 * Signals an invalid-sensor condition as a flow event carrying no data.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3InvalidSensorEvent extends MSLibre3Event{
    public MSLibre3InvalidSensorEvent(){
        super();
    }

    /**
     * Appends " {}" so the log line keeps the same shape as the data events.
     */
    @Override
    public String toString() {
        return  super.toString()
                +" {}";
    }
}
