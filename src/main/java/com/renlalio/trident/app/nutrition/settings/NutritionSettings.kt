/*
 * Holds the user's nutrition settings as a singleton. Serving size is kept in preferences, while
 * the carb and glucose units are kept as AppConfig entries. The glucose unit first checks the
 * unit-of-measure config for "mg" or "mmol". If neither is found, it falls back to the runtime
 * numeric code, and null there shows as "not specified" in the label.
 */
package com.renlalio.trident.app.nutrition.settings

import com.renlalio.trident.app.carbs.units.CarbohydrateUnit
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.frameworks.storage.preference.PreferenceService
import com.renlalio.trident.app.frameworks.storage.preference.set
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.settings.constants.AppConstants
import com.renlalio.trident.app.util.DeviceInfo
import com.freestylelibre3.app.gb.R

object NutritionSettings : NutritionSettingsSource {

    /**
     * Both services are read once, when the object first initialises, so the directory's storage
     * must be ready by then.
     */
    private val serviceDirectory: ServiceDirectory = ServiceDirectory.INSTANCE

    private val preference: PreferenceService =
        serviceDirectory.storageService.preferences

    val formattedLabel: String
        get() {
            val countryCode = DeviceInfo.getCountryCode()
            val context = serviceDirectory.application
            return AppConstants.getCountryName(context, countryCode)

        }

    override fun getServingSize(): Float? {
        // A missing preference returns the null default, so callers must handle an absent serving
        // size.
        val servingSize = preference.read(PREFKEY_SERVING_SIZE_VALUE, Float::class.javaObjectType, null)

        return servingSize
    }

    fun setServingSize(servingSize: Float) {
        preference[PREFKEY_SERVING_SIZE_VALUE] = servingSize
    }


    override fun getCarbUnit(): CarbohydrateUnit? {
        // A missing or non-String entry gives GRAMS. A stored code with no matching unit gives
        // null.
        val config = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsRuntimeKeys.UserCarbUnit.name) as? String
        return if (config != null) {
            CarbohydrateUnit.fromSerializedString(config)
        } else {
            CarbohydrateUnit.GRAMS
        }
    }

    fun setCarbUnit(carbohydrateUnit: CarbohydrateUnit) {

        // The unit is stored as a decimal string, for example SERVINGS becomes "1", which
        // getCarbUnit parses back.
        AppConfig.loadConfigRuntime(AppConfigConstKeys.UserSettingsRuntimeKeys.UserCarbUnit.name, carbohydrateUnit.serializedValue.toString())
    }


    val glucoseUnit: GlucoseUnit?
        get() {
            val unit = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.UnitOfMeasure.toString())
            when ((unit as? String)) {
                MG_PER_DECILITER_CONFIG_VALUE -> {
                    return GlucoseUnit.MG_PER_DECILITER
                }
                MMOL_PER_LITER_CONFIG_VALUE -> {
                    return GlucoseUnit.MMOL_PER_LITER
                }
                else -> return resolveGlucoseUnit()
            }
        }

    private fun resolveGlucoseUnit(): GlucoseUnit? {
        val unit = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsRuntimeKeys.UserGlucoseUnit.name)
        // Text that is not numeric throws here. Code 1, the approximate mmol unit, is not matched
        // and yields null.
        return when((unit as? String)?.toInt()) {
            GlucoseUnit.MG_PER_DECILITER.serializedValue -> GlucoseUnit.MG_PER_DECILITER
            GlucoseUnit.MMOL_PER_LITER.serializedValue -> GlucoseUnit.MMOL_PER_LITER
            else -> null
        }
    }

    fun setGlucoseUnit(glucoseUnit: GlucoseUnit) {
        AppConfig.loadConfigRuntime(AppConfigConstKeys.UserSettingsRuntimeKeys.UserGlucoseUnit.name, glucoseUnit.serializedValue)
    }

    val glucoseUnitLabel: String
        get() {
            val unit = glucoseUnit
            // This falls back to the "not specified" string when no unit resolves.
            return unit?.getLabel(serviceDirectory.application) ?: serviceDirectory.application.getString(R.string.unit_of_measurement_not_specified)
        }

    /**
     * These values are compared against the unit-of-measure config entry in glucoseUnit.
     */
    const val MMOL_PER_LITER_CONFIG_VALUE: String = "mmol"
    const val MG_PER_DECILITER_CONFIG_VALUE: String = "mg"

    private const val PREFKEY_SERVING_SIZE_VALUE = "PREFKEY_SERVING_SIZE_VALUE"
}
