package com.renlalio.trident.app.util

import android.content.Context
import android.nfc.NfcAdapter

/**
 * Helper object for checking NFC availability
 * from the OS.
 */
object NfcAvailability {
    /**
     * When true, both checks report NFC as present and enabled without touching the adapter.
     */
    private var overrideForceNFCEnabled: Boolean = false

    /**
     * Checks to see if the current device OS has its NFC function enabled.
     */
    fun isNfcEnabled(context: Context?): Boolean {
        // If we're overriding it then there is no point in actually checking it.
        if (overrideForceNFCEnabled) {
            return true
        }
        // getDefaultAdapter returns null on devices without NFC hardware.
        val nfcAdapter = NfcAdapter.getDefaultAdapter(context)
        return nfcAdapter != null && nfcAdapter.isEnabled
    }

    /**
     * Checks to see if the current device OS has NFC capabilities
     */
    fun isNfcAvailable(context: Context?): Boolean {
        // If we're overriding it then there is no point in actually checking it.
        if (overrideForceNFCEnabled) {
            return true
        }
        val nfcAdapter = NfcAdapter.getDefaultAdapter(context)
        // Present hardware may still be switched off; use isNfcEnabled for that.
        return if (nfcAdapter == null) {
            false
        } else {
            true
        }
    }
}
