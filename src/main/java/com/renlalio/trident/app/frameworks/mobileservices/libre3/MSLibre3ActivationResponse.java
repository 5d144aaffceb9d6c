/*
 * Activation result that adds sensor details to MSActivationResponse. The details are patch state,
 * warmup and wear durations, activation time, whether an already activated sensor was joined, and
 * optional NFC statistics. Each constructor first calls the superclass constructor, then gets a
 * state array from its own native builder and passes it, with this object, to the matching native
 * applier. Every getter is native. The LIBRE3_ACTIVATION_ERROR_ codes are public statics with no
 * initializer in their declarations.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import com.renlalio.trident.app.frameworks.mobileservices.MSActivationResponse;
import com.renlalio.trident.app.frameworks.mobileservices.MSDevice;

import java.util.Date;

import scp.Loader;
import scp.Value;

public class MSLibre3ActivationResponse extends MSActivationResponse {
  public Libre3NfcStats nfcStats;
  public static int LIBRE3_ACTIVATION_ERROR_INSERTION_FAILED;
  public static int LIBRE3_ACTIVATION_ERROR_SCAN_ERROR;
  public static int LIBRE3_ACTIVATION_ERROR_INCOMPATIBLE;
  public static int LIBRE3_ACTIVATION_ERROR_NOT_YOURS;
  public static int LIBRE3_ACTIVATION_ERROR_SENSOR_EXPIRED;
  public static int LIBRE3_ACTIVATION_ERROR_SENSOR_ERROR;
  public static int LIBRE3_ACTIVATION_ERROR_TERMINATED;

  private int patchState;
  private int warmupDuration;
  private int wearDuration;
  private Date activationTime;
  private boolean joinedAlreadyActivatedSensor = false;

  static {
    // Must run before $scp$COI below, which is native and links only once the library is loaded.
    System.loadLibrary("scp");
    Loader.l(1405290583);
    $scp$COI();
  }

  private static native Object[] $scp$B3a9dad3f(boolean joinedAlreadyActivatedSensor_, int patchState_, MSDevice device, Libre3NfcStats nfcStats_);

  private static native Object[] $scp$B40ed5f8a(boolean joinedAlreadyActivatedSensor_, int patchState_, MSDevice device);

  private static native Object[] $scp$B84328098(MSDevice device, int patchState_, int warmupDuration_, int wearDuration_, Date activationTime_, boolean joinedAlreadyActivatedSensor_, Libre3NfcStats nfcStats_
  );

  private static native void $scp$COI();

  private static native void $scp$E3a9dad3f(Object that, Object state);

  private static native void $scp$E40ed5f8a(Object that, Object state);

  private static native void $scp$E84328098(Object that, Object state);

  // Field state is prepared and applied by the native loader in each constructor.
  public MSLibre3ActivationResponse(MSDevice device, int patchState, int warmupDuration, int wearDuration, Date activationTime, boolean joinedAlreadyActivatedSensor, Libre3NfcStats nfcStats) {
    // Passing false and 0 to the superclass marks this as a non-error response. The sensor details
    // then come from the native pair that follows.
    super(false, 0, device);
    Object[] state = $scp$B84328098(device, patchState, warmupDuration, wearDuration, activationTime, joinedAlreadyActivatedSensor, nfcStats);
    this.$scp$E84328098(this, state);
  }

  /**
   * Error form: nfcError and intErrorCode go to the superclass. They also go to the native
   * builder, whose matching parameters are named joinedAlreadyActivatedSensor_ and patchState_.
   */
  public MSLibre3ActivationResponse(boolean nfcError, int intErrorCode, MSDevice device) {
    super(nfcError, intErrorCode, device);
    Object[] state = $scp$B40ed5f8a(nfcError, intErrorCode, device);
    this.$scp$E40ed5f8a(this, state);
  }

  public MSLibre3ActivationResponse(boolean nfcError, int intErrorCode, MSDevice device, Libre3NfcStats nfcStats) {
    super(nfcError, intErrorCode, device);
    Object[] state = $scp$B3a9dad3f(nfcError, intErrorCode, device, nfcStats);
    this.$scp$E3a9dad3f(this, state);
  }


  public native boolean hasJoinedActivatedSensor();

  public native int getPatchState();

  public native boolean isPatchInWarmup();

  public native int getRemainingWarmup();

  public native Date getActivationTime();

  public native int getWarmupDuration();

  public native int getWearDuration();
}
