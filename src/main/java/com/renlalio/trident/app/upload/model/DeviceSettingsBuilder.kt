/*
 * Fills a DeviceSettings snapshot from current app state. It sets a timestamp and puts language,
 * glucose target range in mg/dL, clock format and carb unit under miscellaneous, plus the glucose
 * unit label under factoryConfig. The context is read only for the clock format and the unit
 * label.
 */
package com.renlalio.trident.app.upload.model

import android.content.Context
import android.text.format.DateFormat
import com.renlalio.trident.app.alarms.GlucoseSettings
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.carbs.units.CarbohydrateUnit
import com.renlalio.trident.app.frameworks.core.AppCore
import org.joda.time.DateTime
import java.util.Locale

class DeviceSettingsBuilder : BaseEntryBuilder() {

    companion object{
        fun createDeviceSettings(context: Context): com.renlalio.trident.app.upload.model.DeviceSettings{
            val deviceSettings = com.renlalio.trident.app.upload.model.DeviceSettings()

            deviceSettings.firmwareVersion = "3.3.1"
            deviceSettings.timestamp = DateTime(AppCore.timeOsFunctions.getCurrentDate()).toString()
            // Language and country are joined by an underscore, so en and US give en_US.
            deviceSettings.miscellaneous.addProperty("selectedLanguage", Locale.getDefault().language+"_"+Locale.getDefault().country)

            deviceSettings.miscellaneous.addProperty("valueGlucoseTargetRangeLowInMgPerDl", GlucoseSettings.minGlucoseRangeMg)
            deviceSettings.miscellaneous.addProperty("valueGlucoseTargetRangeHighInMgPerDl", GlucoseSettings.maxGlucoseRangeMg)
            deviceSettings.miscellaneous.addProperty("selectedTimeFormat", if (DateFormat.is24HourFormat(context)) UploadDataConstants.TEXT24HOUR.rawValue else UploadDataConstants.TEXT12HOUR.rawValue)

            // A null config value would become the text "null" through toString, hence the string
            // comparison below.
            var carbUnit = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsRuntimeKeys.UserCarbUnit.toString()).toString()

            val carbsUnit = if(carbUnit!="null") CarbohydrateUnit.fromSerializedString(carbUnit) else CarbohydrateUnit.NONE

            // NONE falls through to the grams label, so an unset unit is sent as "grams of carbs".
            deviceSettings.miscellaneous.addProperty("selectedCarbType", transformCarbohydrateUnit(carbsUnit))
            deviceSettings.factoryConfig.addProperty("UOM", GlucoseSettings.glucoseUnit.getLabel(context))
            return deviceSettings
        }
    }

}
