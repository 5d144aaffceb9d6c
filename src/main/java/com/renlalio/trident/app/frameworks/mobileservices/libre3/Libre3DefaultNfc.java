/*
 * Default INfcVInterface over Android's NfcV. It opens and closes the tag and sends raw commands.
 * Connect and transceive failures are logged through MSLog.g and returned as false or null rather
 * than thrown.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import android.nfc.tech.NfcV;

import com.renlalio.trident.app.frameworks.core.HexDump;
import com.renlalio.trident.app.frameworks.mobileservices.INfcVInterface;
import com.renlalio.trident.app.frameworks.mobileservices.MSLog;

import java.io.IOException;

public class Libre3DefaultNfc implements INfcVInterface {

  private final static String TAG = Libre3DefaultNfc.class.getName();

  @Override
  public boolean connectTag(NfcV tag) {
    try {
      tag.connect();
    } catch (IOException e) {
      MSLog.g(TAG, "Tag connect error: " + e.getMessage());
      return false;
    }
    return true;
  }

  @Override
  public void disconnectTag(NfcV tag) {
    try {
      tag.close();
    } catch (IOException e) {
      // Ignore
    }
  }

  @Override
  public byte[] executeNfcCommand(NfcV tag, byte[] bytes, int retries) {
    // Example: retries of 0 or -2 becomes 1, so one attempt is always made, while retries of 3
    // allows up to three transceive calls.
    if (retries <= 0) retries = 1;
    for (int x = 0; x < retries; x++) {
      try {

        String hex= HexDump.getHexString(bytes);
        String cmdMessage = "cmd: " + HexDump.getHexString(bytes);

        byte[] rx;

        rx = tag.transceive(bytes);
        String rxMessage = "rx: " + HexDump.getHexString(rx);

        // Returns the first successful response at once. null is returned only after every attempt
        // has thrown IOException.
        return rx;

      } catch (IOException e) {
        MSLog.g(TAG, String.format("executeNfcCommand : error  " + "%d - Error %s", x, e.getMessage()));
      }
    }
    return null;
  }
}
