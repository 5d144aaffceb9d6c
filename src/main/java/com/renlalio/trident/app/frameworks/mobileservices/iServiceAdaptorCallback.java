package com.renlalio.trident.app.frameworks.mobileservices;

import java.util.Date;

/**
 * What the app gives ServiceAdaptor.initialize to receive the framework's events and logs.
 */
public interface iServiceAdaptorCallback {
  void onEvent(MSEvent event);

  void onError(MSDevice device, int errorCode);

  void onLog(MSLogType logType, Date logTime, String logClassName, String logText);

  void onTerminate(MSDevice device);
}
