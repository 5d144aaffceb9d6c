/*
 * Keeps one boolean flag in shared preferences behind an in-memory cache, so only the first read
 * touches storage. The setter updates the cache and the stored value together. All access must go
 * through this object, because a change written to the preference directly is not seen once the
 * cache is filled.
 */
package com.renlalio.trident.app.alarms.tutorial.prefs

import com.renlalio.trident.app.util.DeviceInfo

 // This prefs is used to check if AlarmConfig tutorial was already completed
 object AlarmTutorialPrefs {
    private const val PREF_KEY_ALARM_CONFIG_TUTORIAL_COMPLETED = "PREF_KEY_ALARM_CONFIG_TUTORIAL_COMPLETED"
   
    // in-memory cache of the pref value
    private var alarmConfigTutorialCompletedCache: Boolean? = null

    fun isAlarmConfigTutorialCompleted(): Boolean {
        if (alarmConfigTutorialCompletedCache == null) {
            // If the key has never been written, this reads false.
            val completed = DeviceInfo.PrefsHolder().sharedPrefs.getBoolean(PREF_KEY_ALARM_CONFIG_TUTORIAL_COMPLETED, false)
            alarmConfigTutorialCompletedCache = completed
            return completed
        }
        return alarmConfigTutorialCompletedCache!!
    }

    fun setAlarmConfigTutorialCompleted(completed: Boolean) {
        alarmConfigTutorialCompletedCache = completed
        // The cache is set before the write. commit() writes synchronously and blocks the caller
        // until the write finishes.
        DeviceInfo.PrefsHolder().sharedPrefs.edit()
            .putBoolean(PREF_KEY_ALARM_CONFIG_TUTORIAL_COMPLETED, completed)
            .commit()
    }
}
