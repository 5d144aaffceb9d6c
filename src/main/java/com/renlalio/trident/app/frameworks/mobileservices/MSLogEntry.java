package com.renlalio.trident.app.frameworks.mobileservices;

import java.util.Date;

/**
 * A log line sent on the RxEventBus; MSLog forwards it to the adaptor callback.
 */
public class MSLogEntry {
  private final MSLogType type;
  private final Date date;
  private final String className;
  private final String message;

  public MSLogEntry(MSLogType type, Date date, String className, String message) {
    this.type = type;
    this.date = date;
    this.className = className;
    this.message = message;
  }

  public MSLogType getType() { return type; }

  public Date getDate() { return date; }

  public String getClassName() { return className; }

  public String getMessage() { return message; }
}
