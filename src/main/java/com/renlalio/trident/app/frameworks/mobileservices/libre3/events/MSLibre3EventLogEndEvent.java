/*
 * Signals the end of an event-log transfer, with an integer status, as a flow event.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3EventLogEndEvent extends MSLibre3Event {
    /**
     * Package-private and set only by the constructor; it is not printed because there is no
     * toString override.
     */
    int status;

    public MSLibre3EventLogEndEvent(int status){
        super();
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
