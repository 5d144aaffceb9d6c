/*
 * Marks an end-current-sensor point in the flow as an event without data.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3EndCurrentSensorEvent extends MSLibre3Event {
    public MSLibre3EndCurrentSensorEvent(){
        super();
    }

    /**
     * Appends an empty brace pair so the log form matches the data-carrying events.
     */
    @Override
    public String toString() {
        return  super.toString()
                +" {}";
    }
}
