/*
 * Reports whether the device's default Bluetooth adapter exists and is enabled, returning false
 * when there is no adapter.
 */
package com.renlalio.trident.app.util

import android.bluetooth.BluetoothAdapter

object BluetoothStatus : BluetoothStatusProvider {

    override fun isBluetoothEnabled(): Boolean {
        return BluetoothAdapter.getDefaultAdapter()?.isEnabled ?: false
    }

}
