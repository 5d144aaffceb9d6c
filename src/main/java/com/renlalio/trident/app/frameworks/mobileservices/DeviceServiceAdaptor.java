package com.renlalio.trident.app.frameworks.mobileservices;

/**
 * The part of ServiceAdaptor that the sensor scan screens use.
 */
public interface DeviceServiceAdaptor {
  MSActivationResponse activateDevice(int deviceCode, Object parameters);
}
