/*
 * Entry point of the mobile services framework, implementing DeviceServiceAdaptor. Every method
 * other than the constructor is native, backed by the "scp" library. The static initializer loads
 * that library and runs $scp$COI before any instance exists. The constructor gets a field state
 * array from one native call and passes it, with this object, to another. The public methods cover
 * initializing with a Context and callback, sending events, looking up devices, connecting by
 * BluetoothDevice or id, scanners, activation, deactivation, suspend and resume.
 */
package com.renlalio.trident.app.frameworks.mobileservices;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import scp.Loader;

/***********************
 *
 * The Mobile Services Framework entry point...
 */
public class ServiceAdaptor implements DeviceServiceAdaptor {

  public static boolean DEBUG_ENABLED = false;


  // Static to this class
  private static ServiceAdaptor _this = null;
  private MSDeviceManager deviceManager;
  private iServiceAdaptorCallback adaptorCallback;
  private Context appContext;
  private boolean isInitialized = false;

  static {
    // Has to come first, because no native method of this class can be linked until the library is
    // loaded.
    System.loadLibrary("scp");
    Loader.l(-1875140978);
    $scp$COI();
  }

  private static native void $scp$COI();

  private static native Object[] $scp$B5131c09b();

  private static native void $scp$E5131c09b(Object that, Object parent);

  public ServiceAdaptor() {
    super();
    // Instance state is prepared and applied by the native loader.
    Object[] initFields = $scp$B5131c09b();
    this.$scp$E5131c09b(this, initFields);

  }

  /**
   * ServiceAdaptorEventHandler calls this to reach the adaptor's callback when it forwards an
   * MSEvent.
   */
  static native iServiceAdaptorCallback access$000(ServiceAdaptor adaptor);

  public static native ServiceAdaptor getInstance();

  public native boolean initialize(Context context, iServiceAdaptorCallback callback);

  public native Context getAppContext();

  public native iServiceAdaptorCallback getAdaptorCallback();

  public native boolean sendEvent(MSEvent event, Object data);


  public native MSDevice getDeviceHandle(String macAddress);

  public native MSDevice initiateConnect(int deviceCode, BluetoothDevice bluetoothDevice, String apiKey);

  public native MSDevice initiateConnect(int deviceCode, BluetoothDevice bluetoothDevice, String apiKey, String serialNumber, Object options);

  public native MSDevice initiateConnect(int deviceCode, BluetoothDevice bluetoothDevice, String apiKey, String serialNumber, Object options, String deviceInfo);

  public native MSDevice initiateConnect(int deviceCode, String deviceId, String apiKey);

  public native MSDevice initiateConnect(int deviceCode, String deviceId, String apiKey, Object options);

  public native MSDevice initiateConnect(int deviceCode, String deviceId, String apiKey, Object options, String serialNumber);

  public native void stopDevice(MSDevice device);

  public native boolean preloadDefinition(int definitionDeviceCode, String definitionXML);

  public native int getStartingLifeCount(String deviceInternalId);

  public native IMSScanner getScanner(int deviceCode);

  @Override
  public native MSActivationResponse activateDevice(int deviceCode, Object parameters);

  public native MSActivationResponse activateDeviceWithTimeAcceleration(int deviceCode, Object parameters, Double timeCompression);

  public native boolean deActivateDevice(MSDevice device);

  public native void suspend();

  public native void resume();

}
