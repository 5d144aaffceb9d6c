package com.renlalio.trident.app.frameworks.mobileservices;

/**
 * Level of a log line the framework hands to iServiceAdaptorCallback.onLog.
 */
public enum MSLogType {
  DEBUG,
  INFO,
  ERROR,
  WARNING,
  DIAGNOSTIC
}
