/*
 * Declares a final class with no fields or methods, so it carries no state.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public final class MSLibre3DeviceActivatedEventTest {
}
