/*
 * Sensor-side operations that CGMSensor works through. They cover reading pre-authorization data
 * and the PIN, and sending security commands, certificates and challenge data. They also cover
 * connection and notification control, data requests, and two hooks: setAuthorizationComplete,
 * which receives the security context and key bytes, and setAuthenticationComplete.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import com.renlalio.trident.app.frameworks.mobileservices.libre3.security.ISecurityContext;

public interface ILibre3Sensor {


  byte[] getPatchPreAuthorization();

  byte[] getPatchPIN();

  boolean readSecurityCert();

  boolean sendSecurityCommand(byte commandType, byte[] command);

  boolean sendSecurityCert(byte[] cert);

  boolean readChallengeData();

  boolean sendChallengeData(byte[] response);

  boolean connect(boolean usePreAuth);

  boolean disconnect();

  boolean closeDevice();

  boolean scanForSensor();

  boolean enableNotification();

  boolean enableSecurityNotifications();

  void checkAuthorization(Boolean preAuthComplete);

  int getStartingLifeCount();

  String getSerialNumber();

  boolean getPatchStatus();

  boolean getEventLog();

  boolean getFactoryData();

  boolean getHistoricRecords(int startIndex, int channel);

  boolean getBackFillData();

  void endSession();

  void setAuthorizationComplete(ISecurityContext securityCtx, byte[] kAuth);

  void setAuthenticationComplete();
}
