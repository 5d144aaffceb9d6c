/*
 * Stores three boolean flags about permission requests under fixed keys. Each read or write goes
 * through the sharedPrefs of a newly made DeviceInfo.PrefsHolder, so the object itself holds no
 * state between calls.
 */
package com.renlalio.trident.app.util

import android.bluetooth.BluetoothAdapter
import android.content.Intent

/**
 * What the app remembers about the permissions it has asked for, kept in the default preferences.
 */
object PermissionPreferences {
    private const val PREF_NEARBY_PERMISSION_ASKED = "PREF_NEARBY_PERMISSION_ASKED"
    private const val PREF_NOTIFICATION_PERMISSION_ASKED = "PREF_NOTIFICATION_PERMISSION_ASKED"
    private const val PREF_BLUETOOTH_SCAN_DENIED = "PREF_BLUETOOTH_SCAN_DENIED"

    /**
     * Falls back to false when the key was never written, so a first launch reads as not yet
     * asked.
     */
    fun hasAskedNearbyPermission(): Boolean =
        DeviceInfo.PrefsHolder().sharedPrefs.getBoolean(PREF_NEARBY_PERMISSION_ASKED, false)

    fun setNearbyPermissionAsked(asked: Boolean) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later hasAskedNearbyPermission call sees the new value straight away.
        DeviceInfo.PrefsHolder().sharedPrefs.edit().putBoolean(PREF_NEARBY_PERMISSION_ASKED, asked).apply()
    }

    fun setNotificationPermissionAsked(asked: Boolean) {
        DeviceInfo.PrefsHolder().sharedPrefs.edit().putBoolean(PREF_NOTIFICATION_PERMISSION_ASKED, asked).apply()
    }

    fun setBluetoothScanDenied(denied: Boolean) {
        DeviceInfo.PrefsHolder().sharedPrefs.edit().putBoolean(PREF_BLUETOOTH_SCAN_DENIED, denied).apply()
    }

    /**
     * The system's request to switch Bluetooth on.
     */
    fun getBluetoothEnableIntent(): Intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
}
