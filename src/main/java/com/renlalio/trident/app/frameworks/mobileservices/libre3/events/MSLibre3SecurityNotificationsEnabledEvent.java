/*
 * Signals that security notifications are enabled, as a flow event with no data.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3SecurityNotificationsEnabledEvent extends MSLibre3Event {
    public MSLibre3SecurityNotificationsEnabledEvent(){super();}
}
