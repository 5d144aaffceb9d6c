package com.renlalio.trident.app.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.renlalio.trident.app.TridentMainApplication

object SystemSettingsHelper {
    private const val PREFKEY_DEBUG_VIEW_USER_OPT_DO_NOT_ASK_AGAIN_LOCATION = "DEBUG_VIEW_USER_OPT_DO_NOT_ASK_AGAIN_LOCATION"
    private const val REQUEST_CODE: Int = 13

    // Settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS was added in Marshmallow.
    val ignoreBatteryOptimizationsIntent: Intent
        /**
         * Callers must check for API 23 or higher before reading this.
         */
        @RequiresApi(Build.VERSION_CODES.M)
        get() {
            val appContext = TridentMainApplication.getInstance().applicationContext
            val intent = Intent()
            intent.action = android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            // The package URI tells the system dialog which app to exempt; the app must also
            // declare the REQUEST_IGNORE_BATTERY_OPTIMIZATIONS permission for this action.
            intent.data = Uri.parse("package:" + appContext.packageName)
            return intent
        }

    // Check if battery optimizaitons are ignored (Doze mode is ignored)
    val isIgnoringBatteryOptimizations: Boolean
        @RequiresApi(Build.VERSION_CODES.M)
        get() {
            val appContext = TridentMainApplication.getInstance().applicationContext
            // Safe cast: a missing service reads as not exempt instead of throwing.
            val powerManager = appContext.getSystemService(Context.POWER_SERVICE) as? PowerManager
            return powerManager?.isIgnoringBatteryOptimizations(appContext.packageName) ?: false
        }

    // Check to see if we have access to a requested app permission.
    fun hasPermission(permission: String): Boolean {
        // Uses the application context, so it works without an activity.
        return ContextCompat.checkSelfPermission(TridentMainApplication.getInstance().applicationContext, permission) == PackageManager.PERMISSION_GRANTED
    }

    // Check to see if we have access to write to external storage.
    @JvmStatic
    fun hasStoragePermission(context: Context): Boolean {
        // The grant result depends on the device's API level.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }
}
