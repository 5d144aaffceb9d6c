/*
 * Starts a timed device scan that reports to the given callback, stops it, and releases the
 * scanner.
 */
package com.renlalio.trident.app.frameworks.mobileservices;

public interface IMSScanner {
  boolean startScan(int duration, IMSScannerCallback callback);

  boolean startScan(int duration, IMSScannerCallback callback, String deviceIdUID);

  void stopScan();

  void free();
}
