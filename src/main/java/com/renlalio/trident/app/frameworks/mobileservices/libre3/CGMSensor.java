/*
 * Wraps an ILibre3Sensor with security steps and data requests. The security steps are
 * authorization, authentication, certificate exchange, challenge, and key agreement and ephemeral
 * key commands. The data requests are patch status, event log, factory data, historic records and
 * backfill. Every method except the constructor is native. The private fields, such as nonce1,
 * kEnc, ivEnc, r1 and r2, are private and no Java code here assigns them, so they change only
 * through those native methods. Most steps return a boolean, and callers drive the sequence step
 * by step.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import com.renlalio.trident.app.frameworks.mobileservices.libre3.security.ILibre3CryptoLib;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.security.ISecurityContext;

import scp.Loader;

public class CGMSensor {


  // Hold Sensor info
  private ILibre3Sensor sensor;
  private int securityVersion;
  private int NONCE1_SIZE;
  private int R_VALUE_SIZE;
  private int SESSION_KEY_SIZE;

  private byte[] nonce1;
  private byte[] kEnc;
  private byte[] ivEnc;

  private byte[] patchEphemeral;
  private byte[] exportedKAuth;
  private byte[] r1;
  private byte[] r2;

  private int NONCE_ENC_SIZE;
  private ILibre3CryptoLib cryptoLib;

  private Boolean isPreAuthorized;
  private Boolean isSecurityLibInitialized;
  private ISecurityContext securityContext;

  private String TAG;

  private int deviceType;

  static {
    // Loading the library here lets the constructor's native calls link.
    System.loadLibrary("scp");
    Loader.l(-1320011851);
  }

  private static native Object[] $scp$B386d7373(ILibre3Sensor sensor, int _enc_type, Object context);

  private static native void $scp$E386d7373(Object instance, Object fields);

  public CGMSensor(ILibre3Sensor sensor, int _enc_type, Object context) {

    // Field state is prepared and applied by the native loader.
    Object[] state= $scp$B386d7373(sensor, _enc_type, context);

    // Takes the array produced by the call above, so the two calls must stay in this order.
    $scp$E386d7373(this, state);

  }

  public native ILibre3Sensor getSensor();

  public native int getDeviceType();

  public native void setPatchEphemeral(byte[] patchEphemeral);

  public native boolean startAuthorization();


  public native boolean generateKAuth();

  public native boolean startAuthentication();

  /*
   * Loads the App Certificate to the Sensor
   */
  public native boolean loadCertificate();

  public native boolean closeDevice();

  /*
   * Make connection to device
   */
  public native boolean connect(boolean usePreAuth);

  public native boolean disconnect();

  public native boolean checkAuthorization();

  public native void endSession();

  public native boolean scanForSensor();

  public native boolean sendCertificateLoadDoneCommand();

  public native boolean setPatchChallenge(byte[] patchChallenge);

  public native boolean verifyPatchChallengeResponse(byte[] response);

  public native boolean validatePatchCertificate(byte[] patchCert);

  public native boolean sendKeyAgreementCommand();

  public native boolean sendEphemeralKey();

  public native boolean sendEphemeralDoneCommand();

  public native boolean sendChallengeLoadDone();

  public native boolean sendGetPatchCertificateRequest();

  public native boolean sendChallengeResponse();

  public native boolean enableServices();

  public native boolean sendAppCertificate();

  public native boolean getPatchStatus();

  public native boolean getEventLog();

  public native boolean getFactoryData();

  public native boolean getHistoricRecords();

  public native boolean getBackFillData();

  public native boolean enableSecurityServices();


}
