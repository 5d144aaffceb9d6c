/*
 * Declares a final class whose only member is a private field of the notification-enabled event
 * type; the field is never assigned, so it holds null.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public final class MSLibre3NotificationEnabledEventTest {
    private MSLibre3NotificationEnabledEvent mSLibre3NotificationEnabledEvent;
}
