/*
 * Stores the OS compatibility status and an action code in the default shared preferences, and
 * reads the compatibility-check switch from the app config repository. The status is saved as its
 * raw value in string form and read back through statusFromCode, so the raw values and the codes
 * it maps must stay in step. The preferences are fetched when the companion object is first used,
 * so the application instance must exist by then.
 */
package com.renlalio.trident.app.oscompatibility

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.alarms.detection.AppConfigRepository
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.entities.AppConfigEntity

enum class OsCompatibilityStatus(val rawValue: Int) {
    COMPATIBLE(0),
    UNTESTED(1),
    INCOMPATIBLE(2);

    companion object {
        private const val PREFKEY_COMPATIBILITY_STATUS = "PREFKEY_COMPATIBILITY_STATUS"
        private const val PREFKEY_COMPATIBILITY_ACTION_CODE = "PREFKEY_COMPATIBILITY_ACTION_CODE"
        private val sharedPreferences: SharedPreferences =
            PreferenceManager
                .getDefaultSharedPreferences(TridentMainApplication.getInstance())

        private fun fetchCompatibilityCheckConfig(): Boolean {
            val appConfig: AppConfigEntity? =
                AppConfigRepository.findByName(AppConfigConstKeys.UserSettingsKeys.CompatibilityCheck.toString())
            // parseBoolean gives false for a missing config or any value other than "true",
            // ignoring case.
            return java.lang.Boolean.parseBoolean(appConfig?.configValue)
        }

        val isCompatibilityCheckEnabled: Boolean
            get() = fetchCompatibilityCheckConfig()

        /**
         * Defaults to 0 when no code has been saved.
         */
        val actionCode: Int
            get() = sharedPreferences.getInt(PREFKEY_COMPATIBILITY_ACTION_CODE, 0)

        val storedStatus: OsCompatibilityStatus?
            get() {
                val storedStatusValue = sharedPreferences.getString(PREFKEY_COMPATIBILITY_STATUS, null)
                // toInt throws if the stored string is not numeric.
                return if (storedStatusValue != null) statusFromCode(storedStatusValue.toInt())
                else null
            }

        /**
         * Unknown codes fall back to UNTESTED, so 7 gives UNTESTED.
         */
        fun statusFromCode(statusCode: Int): OsCompatibilityStatus {
            return when(statusCode){
                0 ->COMPATIBLE
                1 -> UNTESTED
                2 -> INCOMPATIBLE
                else -> UNTESTED
            }
        }

        fun saveStatus(compatibilityStatus: OsCompatibilityStatus, actionCode: Int) {
            sharedPreferences.edit().putString(
                    PREFKEY_COMPATIBILITY_STATUS,
                    compatibilityStatus.rawValue.toString()
            ).apply()
            sharedPreferences.edit().putInt(
                    PREFKEY_COMPATIBILITY_ACTION_CODE,
                    actionCode
            ).apply()
        }
    }
}
