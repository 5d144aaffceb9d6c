package com.renlalio.trident.app.frameworks.mobileservices;

import com.renlalio.trident.app.frameworks.eventbus.Event;

/**
 * Base of every event the mobile services framework sends. Receivers register for MSEvent on the
 * bus and get every subclass, since the bus walks superclasses. Being an Event, it can be kept
 * where the app holds the last bus event (AlarmPermissionHandler.lastGlucoseReadingEvent).
 */
public class MSEvent extends Event {
  private MSDevice device;

  public MSEvent() {
    super();
  }

  /**
   * The event's class simple name, the key the flow definitions use for events.
   */
  public String getName() {
    return getClass().getSimpleName();
  }

  public MSDevice getDevice() {
    return device;
  }

  public MSEvent setDevice(MSDevice device) {
    this.device = device;
    return this;
  }
}
