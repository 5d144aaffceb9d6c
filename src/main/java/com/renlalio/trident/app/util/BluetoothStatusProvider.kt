/*
 * Abstracts the Bluetooth-enabled check so callers can be given another implementation.
 */
package com.renlalio.trident.app.util

interface BluetoothStatusProvider {

    fun isBluetoothEnabled(): Boolean
}
