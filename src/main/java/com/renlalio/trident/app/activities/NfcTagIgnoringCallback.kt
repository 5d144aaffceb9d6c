package com.renlalio.trident.app.activities

import android.nfc.Tag

/**
 * Any tag seen here is dropped without being read or acted on.
 */
object NfcTagIgnoringCallback : (Tag) -> Unit {
    override fun invoke(tag: Tag) = onTagDiscovered(tag)

    /**
     * Tags found on the main activity are ignored.
     */
    fun onTagDiscovered(tag: Tag) = Unit
}
