/*
 * Receives a scan's results: each device found with its signal strength, an error code, or a
 * timeout.
 */
package com.renlalio.trident.app.frameworks.mobileservices;

import android.bluetooth.BluetoothDevice;

public interface IMSScannerCallback {
  void onDeviceFound(BluetoothDevice device, int rssi);

  void onScanError(int errorCode);

  void onScanTimeout();
}
