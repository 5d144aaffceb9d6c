package com.renlalio.trident.app.frameworks.mobileservices;

/**
 * Handle of a device the framework connects to: its device type code (3 sensor, 4 virtual
 * sensor) and its address.
 */
public class MSDevice {
  private final int typeId;
  private final String address;

  public MSDevice(int typeId, String address) {
    this.typeId = typeId;
    this.address = address;
  }

  public int getTypeId() { return typeId; }

  public String getAddress() { return address; }
}
