package com.renlalio.trident.app.frameworks.mobileservices;

/**
 * Result of ServiceAdaptor.activateDevice. An error code of 0 with no NFC error is a successful
 * activation.
 */
public class MSActivationResponse {
  private final boolean nfcError;
  private final int errorCode;
  private final MSDevice device;

  public MSActivationResponse(boolean nfcError, int errorCode, MSDevice device) {
    this.nfcError = nfcError;
    this.errorCode = errorCode;
    this.device = device;
  }

  public boolean isNfcError() { return nfcError; }

  public int getErrorCode() { return errorCode; }

  public MSDevice getDevice() { return device; }

  public boolean isActivated() {
    return !nfcError && errorCode == 0;
  }
}
