/*
 * Connects to an NFC-V tag, sends raw command bytes with a retry count, then disconnects.
 */
package com.renlalio.trident.app.frameworks.mobileservices;

import android.nfc.tech.NfcV;

public interface INfcVInterface {
  boolean connectTag(NfcV tag);

  void disconnectTag(NfcV tag);

  byte[] executeNfcCommand(NfcV tag, byte[] bytes, int retries);
}
