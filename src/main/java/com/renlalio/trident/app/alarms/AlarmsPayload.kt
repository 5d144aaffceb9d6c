/*
 * Bundles the low, high and signal-loss alarm settings into one value. It compares part by part
 * and can be decoded from JSON with the Gson instance held by the network module.
 */
package com.renlalio.trident.app.alarms

import com.renlalio.trident.app.services.ServiceDirectory
import com.google.gson.Gson

class AlarmsPayload(val lowAlarm: AlarmSettings, val highAlarm: AlarmSettings, val signalLossAlarm: AlarmSettings) {


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AlarmsPayload) return false

        if (lowAlarm != other.lowAlarm) return false
        if (highAlarm != other.highAlarm) return false
        if (signalLossAlarm != other.signalLossAlarm) return false

        return true
    }

    override fun hashCode(): Int {
        var result = lowAlarm.hashCode()
        result = 31 * result + highAlarm.hashCode()
        result = 31 * result + signalLossAlarm.hashCode()
        return result
    }

    /**
     * Companion provides a shared JSON decoder used by this type.
     */
    companion object {
        /**
         * Read once when the class is initialized. If the module later holds a different instance,
         * this field does not see it.
         */
        val gson: Gson = ServiceDirectory.INSTANCE.networkModule.gson

        /**
         * Returns null if decoding fails.
         */
        fun fromJson(jsonString: String): AlarmsPayload? {
            return try {
                gson.fromJson(jsonString, AlarmsPayload::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * AlarmSettings does not override toString, so each part prints in the default
     * class-name-and-hash form.
     */
    override fun toString(): String {
        return "AlarmsPayload(lowAlarm=$lowAlarm, highAlarm=$highAlarm, signalLossAlarm=$signalLossAlarm)"
    }
}
