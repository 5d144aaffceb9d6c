package com.renlalio.trident.app.services.sound

/**
 * The sounds of an NFC sensor scan.
 */
interface NfcSoundController {
    fun playNfcScanError()
    fun playNfcScanSuccess()
}
