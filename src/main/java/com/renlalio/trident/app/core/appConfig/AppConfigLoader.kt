/*
 * Copies configuration from RequestAppConfig into persistent storage through AppConfigRepository
 * and AlarmConfigRepository. Each public entry point runs one private writer and turns its false
 * result into an IllegalStateException. The asset list is turned into JSON text with Gson and
 * stored under a single key. System config fields are written one at a time, either by updating a
 * row found by name or by calling upsertConfig. The user-settings path first creates alarm configs
 * and sets analytics properties, then writes each present setting, and last writes an empty string
 * to every user-profile key, so calling rebuildConfig after profile data is stored replaces that
 * data with empty values.
 */
package com.renlalio.trident.app.core.appConfig

import com.renlalio.trident.app.alarms.ConfigScope
import com.renlalio.trident.app.alarms.AlarmSoundType
import com.renlalio.trident.app.alarms.AlarmType
import com.renlalio.trident.app.alarms.detection.AlarmConfigRepository
import com.renlalio.trident.app.alarms.detection.AppConfigRepository
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.google.gson.Gson

/**
 * Holds no state besides the injected RequestAppConfig. The repositories and ServiceDirectory are
 * reached as shared objects, so every method here writes into storage that the rest of the app
 * reads.
 */
class AppConfigLoader(private val requestAppConfig: RequestAppConfig) : IAppConfigLoader {

    /**
     * Both failure cases end here as the same IllegalStateException, with no cause attached. One
     * case is a null asset list; the other is any exception thrown while serializing or storing,
     * which the private writer catches and turns into false.
     */
    override fun loadAssetConfigFromServer() {
        if (!setAssetListConfigFromServer()) {
            throw IllegalStateException("Failed to load asset configuration")
        }
    }

    /**
     * Passes true to getSystemConfigJSON. Only a null config makes the writer return false.
     * Repository exceptions are not caught on this path, so they reach the caller unchanged
     * instead of becoming an IllegalStateException.
     */
    override fun loadConfigFromServer() {
        if (!setSystemConfigFromServer(true)) {
            throw IllegalStateException("Failed to load dynamic/server configurations")
        }
    }

    /**
     * Reads user settings with false and fails only when they come back null. A successful call
     * also creates alarm configs, sets analytics properties and writes empty values to the profile
     * keys.
     */
    override fun rebuildConfig() {
        if (!setUserSettingsStatic()) {
            throw IllegalStateException("Failed to load static configurations")
        }
    }

    /**
     * The update path of the configuration load: stores the built-in user settings again, with
     * the same effects and failure as rebuildConfig.
     */
    fun setUpdatedUserSettingsStatic() {
        if (!setUserSettingsStatic()) {
            throw IllegalStateException("Failed to load static configurations")
        }
    }

    /**
     * Returns true only when the asset list was fetched and stored without any exception. A null
     * fetch returns false at once and nothing is written. Exceptions from Gson or the repository
     * are printed and turned into false.
     */
    private fun setAssetListConfigFromServer(): Boolean {
        // Takes no flag, unlike the system-config fetch below, which receives fetchFromServer.
        val serverConfig = requestAppConfig.getAssetListConfigJSON()
        return if (serverConfig != null) {
            try {
                // A new Gson instance is made on each call. The fetched object is serialized back
                // to JSON text, and that whole text is stored as one config value.
                val gson = Gson()
                val jsonString = gson.toJson(serverConfig)

                // Find existing config by key
                val existingConfig = AppConfigRepository.findByName(AppConfigConstKeys.SystemConfigKeys.AssetListJson.toString())

                // When a row with this name already exists, only its type, source and value are
                // overwritten and it is saved again. When no row exists, upsertConfig creates the
                // entry. Either branch ends with configType 0, RUNTIME scope and the same JSON
                // text.
                if (existingConfig != null) {
                    // Update existing config
                    existingConfig.configType = 0
                    // A stored row keeps its scope as the raw value of ConfigScope.RUNTIME, while
                    // upsertConfig takes the enum itself.
                    existingConfig.source = ConfigScope.RUNTIME.rawValue
                    existingConfig.configValue = jsonString
                    AppConfigRepository.saveAppConfig(existingConfig)
                } else {
                    // Insert new config
                    AppConfigRepository.upsertConfig(
                        AppConfigConstKeys.SystemConfigKeys.AssetListJson.toString(),
                        0,
                        jsonString,
                        ConfigScope.RUNTIME
                    )
                }
                // Reached only when neither branch threw, so true means the value was handed to
                // the repository.
                true
            } catch (e: Exception) {
                // The exception is printed and dropped. The caller sees only false, and the public
                // method then throws its own generic message.
                e.printStackTrace()
                false
            }
        } else {
            false
        }
    }

    /**
     * The flag is forwarded to getSystemConfigJSON as is. A null config returns false before
     * anything is written. After that, each non-null field is stored, and a null field leaves
     * whatever value is already stored under its key unchanged. Nothing here is wrapped in
     * try/catch, so a repository exception stops the sequence partway and leaves earlier keys
     * already updated.
     */
    private fun setSystemConfigFromServer(fetchFromServer: Boolean): Boolean {
        val systemConfig = requestAppConfig.getSystemConfigJSON(fetchFromServer)
        if (systemConfig == null) {
            return false
        }

        // appRegistrationNumber
        systemConfig.appRegistrationNumber?.let { value ->
            val existingConfig = AppConfigRepository.findByName(AppConfigConstKeys.SystemConfigKeys.AppRegistrationNumber.toString())
            // This is the same find-then-save or upsert pattern as the asset list. An existing row
            // is updated in place, and a missing key is created through upsertConfig, always with
            // type 0 and RUNTIME scope.
            if (existingConfig != null) {
                existingConfig.configType = 0
                existingConfig.source = ConfigScope.RUNTIME.rawValue
                existingConfig.configValue = "${value}"
                AppConfigRepository.saveAppConfig(existingConfig)
            } else {
                AppConfigRepository.upsertConfig(
                    AppConfigConstKeys.SystemConfigKeys.AppRegistrationNumber.toString(),
                    0,
                    "${value}",
                    ConfigScope.RUNTIME
                )
            }
        }

        // newYuGateway
        systemConfig.newYuGateway?.let { value ->
            val existingConfig = AppConfigRepository.findByName(AppConfigConstKeys.SystemConfigKeys.NewYuGateway.toString())
            // This field follows the same pattern as the one above. It is stored only when the
            // server config carries it.
            if (existingConfig != null) {
                existingConfig.configType = 0
                existingConfig.source = ConfigScope.RUNTIME.rawValue
                existingConfig.configValue = "${value}"
                AppConfigRepository.saveAppConfig(existingConfig)
            } else {
                AppConfigRepository.upsertConfig(
                    AppConfigConstKeys.SystemConfigKeys.NewYuGateway.toString(),
                    0,
                    "${value}",
                    ConfigScope.RUNTIME
                )
            }
        }

        // appProductStandardNumber
        systemConfig.appProductStandardNumber?.let { value ->
            val existingConfig = AppConfigRepository.findByName(AppConfigConstKeys.SystemConfigKeys.AppProductStandardNumber.toString())
            // The value is turned into text with a template, so a number is stored as its decimal
            // text.
            if (existingConfig != null) {
                existingConfig.configType = 0
                existingConfig.source = ConfigScope.RUNTIME.rawValue
                existingConfig.configValue = "${value}"
                AppConfigRepository.saveAppConfig(existingConfig)
            } else {
                AppConfigRepository.upsertConfig(
                    AppConfigConstKeys.SystemConfigKeys.AppProductStandardNumber.toString(),
                    0,
                    "${value}",
                    ConfigScope.RUNTIME
                )
            }
        }

        // appVersionStringWhenSetKey
        systemConfig.appVersionStringWhenSetKey?.let { value ->
            val existingConfig = AppConfigRepository.findByName(AppConfigConstKeys.SystemConfigKeys.AppVersionStringWhenSetKey.toString())
            // A null value skips this key entirely, so the previously stored text stays as it was.
            if (existingConfig != null) {
                existingConfig.configType = 0
                existingConfig.source = ConfigScope.RUNTIME.rawValue
                existingConfig.configValue = "$value"
                AppConfigRepository.saveAppConfig(existingConfig)
            } else {
                AppConfigRepository.upsertConfig(
                    AppConfigConstKeys.SystemConfigKeys.AppVersionStringWhenSetKey.toString(),
                    0,
                    "$value",
                    ConfigScope.RUNTIME
                )
            }
        }

        // appDefaultServingSize
        systemConfig.appDefaultServingSize?.let { value ->
            val existingConfig = AppConfigRepository.findByName(AppConfigConstKeys.SystemConfigKeys.AppDefaultServingSize.toString())
            // The value is stored as text. Code that reads it back has to parse it into its own
            // type.
            if (existingConfig != null) {
                existingConfig.configType = 0
                existingConfig.source = ConfigScope.RUNTIME.rawValue
                existingConfig.configValue = "${value}"
                AppConfigRepository.saveAppConfig(existingConfig)
            } else {
                AppConfigRepository.upsertConfig(
                    AppConfigConstKeys.SystemConfigKeys.AppDefaultServingSize.toString(),
                    0,
                    "${value}",
                    ConfigScope.RUNTIME
                )
            }
        }

        // appMinimumAge
        systemConfig.appMinimumAge?.let { value ->
            val existingConfig = AppConfigRepository.findByName(AppConfigConstKeys.SystemConfigKeys.AppMinimumAge.toString())
            // This follows the same update-or-insert pattern, with the value turned into text
            // through a template.
            if (existingConfig != null) {
                existingConfig.configType = 0
                existingConfig.source = ConfigScope.RUNTIME.rawValue
                existingConfig.configValue = "${value}"
                AppConfigRepository.saveAppConfig(existingConfig)
            } else {
                AppConfigRepository.upsertConfig(
                    AppConfigConstKeys.SystemConfigKeys.AppMinimumAge.toString(),
                    0,
                    "${value}",
                    ConfigScope.RUNTIME
                )
            }
        }

        // newYuUrl
        systemConfig.newYuUrl?.let { value ->
            val existingConfig = AppConfigRepository.findByName(AppConfigConstKeys.SystemConfigKeys.NewYuUrl.toString())
            // The value is assigned without a template here, so it must already be assignable to
            // configValue.
            if (existingConfig != null) {
                existingConfig.configType = 0
                existingConfig.source = ConfigScope.RUNTIME.rawValue
                existingConfig.configValue = value
                AppConfigRepository.saveAppConfig(existingConfig)
            } else {
                AppConfigRepository.upsertConfig(
                    AppConfigConstKeys.SystemConfigKeys.NewYuUrl.toString(),
                    0,
                    value,
                    ConfigScope.RUNTIME
                )
            }
        }

        // sandboxUrl (fallback)
        val sandboxUrl = systemConfig.sandboxUrl ?: "https://stub-api.example"
        // Unlike the other fields, this key is written on every successful call. When the server
        // omits sandboxUrl, the fixed fallback above is stored instead, so an earlier stored value
        // never survives a call.
        val existingSandboxConfig = AppConfigRepository.findByName(AppConfigConstKeys.SystemConfigKeys.SandboxUrl.toString())
        if (existingSandboxConfig != null) {
            existingSandboxConfig.configType = 0
            existingSandboxConfig.source = ConfigScope.RUNTIME.rawValue
            // sandboxUrl is non-null after the elvis fallback, so this branch always writes a
            // value.
            existingSandboxConfig.configValue = sandboxUrl.toString()
            AppConfigRepository.saveAppConfig(existingSandboxConfig)
        } else {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.SystemConfigKeys.SandboxUrl.toString(),
                0,
                sandboxUrl.toString(),
                ConfigScope.RUNTIME
            )
        }

        // newYuDomain
        systemConfig.newYuDomain?.let { value ->
            val existingConfig = AppConfigRepository.findByName(AppConfigConstKeys.SystemConfigKeys.NewYuDomain.toString())
            // The update branch assigns the value directly, while the insert branch passes it
            // through a template. Both write under the same key.
            if (existingConfig != null) {
                existingConfig.configType = 0
                existingConfig.source = ConfigScope.RUNTIME.rawValue
                existingConfig.configValue = value
                AppConfigRepository.saveAppConfig(existingConfig)
            } else {
                AppConfigRepository.upsertConfig(
                    AppConfigConstKeys.SystemConfigKeys.NewYuDomain.toString(),
                    0,
                    "$value",
                    ConfigScope.RUNTIME
                )
            }
        }

        // newYuApiKey
        systemConfig.newYuApiKey?.let { value ->
            val existingConfig = AppConfigRepository.findByName(AppConfigConstKeys.SystemConfigKeys.NewYuApiKey.toString())
            // This follows the same pattern and is written only when the server config carries the
            // field.
            if (existingConfig != null) {
                existingConfig.configType = 0
                existingConfig.source = ConfigScope.RUNTIME.rawValue
                existingConfig.configValue = value
                AppConfigRepository.saveAppConfig(existingConfig)
            } else {
                AppConfigRepository.upsertConfig(
                    AppConfigConstKeys.SystemConfigKeys.NewYuApiKey.toString(),
                    0,
                    "$value",
                    ConfigScope.RUNTIME
                )
            }
        }

        // newYuShareUrl
        systemConfig.newYuShareUrl?.let { value ->
            val existingConfig = AppConfigRepository.findByName(AppConfigConstKeys.SystemConfigKeys.NewYuShareUrl.toString())
            if (existingConfig != null) {
                existingConfig.configType = 0
                existingConfig.source = ConfigScope.RUNTIME.rawValue
                existingConfig.configValue = value
                AppConfigRepository.saveAppConfig(existingConfig)
            } else {
                AppConfigRepository.upsertConfig(
                    AppConfigConstKeys.SystemConfigKeys.NewYuShareUrl.toString(),
                    0,
                    "$value",
                    ConfigScope.RUNTIME
                )
            }
        }

        // oneStepBaseUrl
        systemConfig.oneStepBaseUrl?.let { value ->
            val existingConfig = AppConfigRepository.findByName(AppConfigConstKeys.SystemConfigKeys.OneStepBaseUrl.toString())
            // The four oneStep fields are written independently. A response that carries only some
            // of them updates only those keys and leaves the others with their earlier values.
            if (existingConfig != null) {
                existingConfig.configType = 0
                existingConfig.source = ConfigScope.RUNTIME.rawValue
                existingConfig.configValue = value
                AppConfigRepository.saveAppConfig(existingConfig)
            } else {
                AppConfigRepository.upsertConfig(
                    AppConfigConstKeys.SystemConfigKeys.OneStepBaseUrl.toString(),
                    0,
                    "$value",
                    ConfigScope.RUNTIME
                )
            }
        }

        // oneStepIssuer
        systemConfig.oneStepIssuer?.let { value ->
            val existingConfig = AppConfigRepository.findByName(AppConfigConstKeys.SystemConfigKeys.OneStepIssuer.toString())
            // This is the second of the four oneStep keys, and it uses the same update-or-insert
            // pattern.
            if (existingConfig != null) {
                existingConfig.configType = 0
                existingConfig.source = ConfigScope.RUNTIME.rawValue
                existingConfig.configValue = value
                AppConfigRepository.saveAppConfig(existingConfig)
            } else {
                AppConfigRepository.upsertConfig(
                    AppConfigConstKeys.SystemConfigKeys.OneStepIssuer.toString(),
                    0,
                    "$value",
                    ConfigScope.RUNTIME
                )
            }
        }

        // oneStepSubject
        systemConfig.oneStepSubject?.let { value ->
            val existingConfig = AppConfigRepository.findByName(AppConfigConstKeys.SystemConfigKeys.OneStepSubject.toString())
            // This is the third oneStep key, stored only when present.
            if (existingConfig != null) {
                existingConfig.configType = 0
                existingConfig.source = ConfigScope.RUNTIME.rawValue
                existingConfig.configValue = value
                AppConfigRepository.saveAppConfig(existingConfig)
            } else {
                AppConfigRepository.upsertConfig(
                    AppConfigConstKeys.SystemConfigKeys.OneStepSubject.toString(),
                    0,
                    "$value",
                    ConfigScope.RUNTIME
                )
            }
        }

        // oneStepAudience
        systemConfig.oneStepAudience?.let { value ->
            val existingConfig = AppConfigRepository.findByName(AppConfigConstKeys.SystemConfigKeys.OneStepAudience.toString())
            // This is the last oneStep key. The same rule applies: a null value leaves the stored
            // value unchanged.
            if (existingConfig != null) {
                existingConfig.configType = 0
                existingConfig.source = ConfigScope.RUNTIME.rawValue
                existingConfig.configValue = value
                AppConfigRepository.saveAppConfig(existingConfig)
            } else {
                AppConfigRepository.upsertConfig(
                    AppConfigConstKeys.SystemConfigKeys.OneStepAudience.toString(),
                    0,
                    "$value",
                    ConfigScope.RUNTIME
                )
            }
        }

        // versionForRegistrationNumbers
        systemConfig.versionForRegistrationNumbers?.let { value ->
            val existingConfig = AppConfigRepository.findByName(AppConfigConstKeys.SystemConfigKeys.VersionForRegistrationNumbers.toString())
            // The value is turned into text through a template before it is stored.
            if (existingConfig != null) {
                existingConfig.configType = 0
                existingConfig.source = ConfigScope.RUNTIME.rawValue
                existingConfig.configValue = "$value"
                AppConfigRepository.saveAppConfig(existingConfig)
            } else {
                AppConfigRepository.upsertConfig(
                    AppConfigConstKeys.SystemConfigKeys.VersionForRegistrationNumbers.toString(),
                    0,
                    "$value",
                    ConfigScope.RUNTIME
                )
            }
        }

        // installationId
        systemConfig.installationId?.let { value ->
            val existingConfig = AppConfigRepository.findByName(AppConfigConstKeys.SystemConfigKeys.InstallationId.toString())
            // A null installationId leaves any stored value untouched, because this block is
            // skipped.
            if (existingConfig != null) {
                existingConfig.configType = 0
                existingConfig.source = ConfigScope.RUNTIME.rawValue
                existingConfig.configValue = "$value"
                AppConfigRepository.saveAppConfig(existingConfig)
            } else {
                AppConfigRepository.upsertConfig(
                    AppConfigConstKeys.SystemConfigKeys.InstallationId.toString(),
                    0,
                    "$value",
                    ConfigScope.RUNTIME
                )
            }
        }

        // Returns true whenever the config itself was non-null, however many of its fields were
        // null.
        return true
    }

    /**
     * Reads the user settings with false, and a null result returns false before any write. The
     * steps run in a fixed order: alarm configs and analytics first, then each non-null setting
     * through upsertConfig, then the profile keys. An exception anywhere stops the sequence and
     * leaves the earlier writes in place.
     */
    private fun setUserSettingsStatic(): Boolean {
        val userSetting = requestAppConfig.getUserSettingJSON(false) ?: return false

        // Runs before any setting key is stored, so the alarm configs are built from the fetched
        // settings object, not from values already stored in the repository.
        setAlarmConfigStatic(userSetting)

        // Unlike the server path, this path never looks up an existing row. Every present setting
        // goes straight to upsertConfig with type 0 and RUNTIME scope.
        if (userSetting.auBlock != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.AUBlock.toString(),
                0,
                "${userSetting.auBlock}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.aboutMenuBranding != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.AboutMenuBranding.toString(),
                0,
                "${userSetting.aboutMenuBranding}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.countryCode != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.CountryCode.toString(),
                0,
                "${userSetting.countryCode}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.unitOfMeasure != null) {
            // The value is passed as is rather than through a template, so it must already be a
            // String. The !! relies on the null check just above.
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.UnitOfMeasure.toString(),
                0,
                userSetting.unitOfMeasure!!,
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.enableHIPAA != null) {
            // A non-null true is stored as "true" and a non-null false as "false". This gives the
            // same text a template would give for a Boolean.
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableHIPAA.toString(),
                0,
                if (userSetting.enableHIPAA == true) "true" else "false",
                ConfigScope.RUNTIME
            )
        }

        // Booleans stored through a template become "true" or "false", so they can be read back as
        // text.
        if (userSetting.enableManualBg != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableManualBg.toString(),
                0,
                "${userSetting.enableManualBg}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.manufacturerAddress != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.ManufacturerAddress.toString(),
                0,
                "${userSetting.manufacturerAddress}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.showUdi != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.ShowUdi.toString(),
                0,
                "${userSetting.showUdi}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.androidUdi != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.AndroidUdi.toString(),
                0,
                "${userSetting.androidUdi}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.enableSensorTransition != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableSensorTransition.toString(),
                0,
                "${userSetting.enableSensorTransition}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.enableNonActionableIcon != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableNonActionableIcon.toString(),
                0,
                "${userSetting.enableNonActionableIcon}",
                ConfigScope.RUNTIME
            )
        }

        // A numeric or text SKU is stored as its text form.
        if (userSetting.skuNumber != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.SkuNumber.toString(),
                0,
                "${userSetting.skuNumber}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.enableProductInsert != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableProductInsert.toString(),
                0,
                "${userSetting.enableProductInsert}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.enableSafetyInformation != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableSafetyInformation.toString(),
                0,
                "${userSetting.enableSafetyInformation}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.showBuildDateOnAboutScreen != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.ShowBuildDateOnAboutScreen.toString(),
                0,
                "${userSetting.showBuildDateOnAboutScreen}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.showMedicalDeviceOnAboutScreen != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.ShowMedicalDeviceOnAboutScreen.toString(),
                0,
                "${userSetting.showMedicalDeviceOnAboutScreen}",
                ConfigScope.RUNTIME
            )
        }

        // URL settings are stored as plain text, with no checks made here.
        if (userSetting.orderSensorsUrl != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.OrderSensorsUrl.toString(),
                0,
                "${userSetting.orderSensorsUrl}",
                ConfigScope.RUNTIME
            )
        }

        // Whatever type puckGens has, the template stores its toString form.
        if (userSetting.puckGens != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.PuckGens.toString(),
                0,
                "${userSetting.puckGens}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.enableAlarms != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableAlarms.toString(),
                0,
                "${userSetting.enableAlarms}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.marketLevel != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.MarketLevel.toString(),
                0,
                "${userSetting.marketLevel}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.enableUnlimitedLateJoin != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableUnlimitedLateJoin.toString(),
                0,
                "${userSetting.enableUnlimitedLateJoin}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.enableLimitedLateJoin != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableLimitedLateJoin.toString(),
                0,
                "${userSetting.enableLimitedLateJoin}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.enableEstimatedA1cReport != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableEstimatedA1cReport.toString(),
                0,
                "${userSetting.enableEstimatedA1cReport}",
                ConfigScope.RUNTIME
            )
        }

        // An identifier threshold is stored as text, for example 5 becomes "5".
        if (userSetting.minimumActionableId != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.MinimumActionableId.toString(),
                0,
                "${userSetting.minimumActionableId}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.showCeMark != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.ShowCeMark.toString(),
                0,
                "${userSetting.showCeMark}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.showPartOfFamilyMessage != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.ShowPartOfFamilyMessage.toString(),
                0,
                "${userSetting.showPartOfFamilyMessage}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.enableTextToSpeech != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableTextToSpeech.toString(),
                0,
                "${userSetting.enableTextToSpeech}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.enableQuickStartGuide != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableQuickStartGuide.toString(),
                0,
                "${userSetting.enableQuickStartGuide}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.enableQuickReferenceGuide != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.EnableQuickReferenceGuide.toString(),
                0,
                "${userSetting.enableQuickReferenceGuide}",
                ConfigScope.RUNTIME
            )
        }

        // The attenuation settings are written one key each, and each is skipped when null.
        if (userSetting.attenuationMinimumIdToEnable != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.AttenuationMinimumIdToEnable.toString(),
                0,
                "${userSetting.attenuationMinimumIdToEnable}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.attenuationEnableEsaDetection != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.AttenuationEnableEsaDetection.toString(),
                0,
                "${userSetting.attenuationEnableEsaDetection}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.attenuationEnableLsaDetection != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.AttenuationEnableLsaDetection.toString(),
                0,
                "${userSetting.attenuationEnableLsaDetection}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.attenuationEnableEsaCorrection != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.AttenuationEnableEsaCorrection.toString(),
                0,
                "${userSetting.attenuationEnableEsaCorrection}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.attenuationEnableLsaCorrection != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.AttenuationEnableLsaCorrection.toString(),
                0,
                "${userSetting.attenuationEnableLsaCorrection}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.maskedMode != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.MaskedMode.toString(),
                0,
                "${userSetting.maskedMode}",
                ConfigScope.RUNTIME
            )
        }

        // The alarm default values are also stored here as plain config keys. This is separate
        // from the alarm configs that setAlarmConfigStatic already created from the same fields.
        if (userSetting.fixedLowAlarmDefaultEnabled != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.FixedLowAlarmDefaultEnabled.toString(),
                0,
                "${userSetting.fixedLowAlarmDefaultEnabled}",
                ConfigScope.RUNTIME
            )
        }

        // The threshold is stored as text, for example 54 becomes "54". setAlarmConfigStatic uses
        // the same field as a Double.
        if (userSetting.fixedLowAlarmDefaultThreshold != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.FixedLowAlarmDefaultThreshold.toString(),
                0,
                "${userSetting.fixedLowAlarmDefaultThreshold}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.highAlarmDefaultEnabled != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.HighAlarmDefaultEnabled.toString(),
                0,
                "${userSetting.highAlarmDefaultEnabled}",
                ConfigScope.RUNTIME
            )
        }

        // The high threshold is stored as text here, and it is also used as a Double for the
        // high-glucose alarm config.
        if (userSetting.highAlarmDefaultThreshold != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.HighAlarmDefaultThreshold.toString(),
                0,
                "${userSetting.highAlarmDefaultThreshold}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.lowAlarmDefaultEnabled != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.LowAlarmDefaultEnabled.toString(),
                0,
                "${userSetting.lowAlarmDefaultEnabled}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.lowAlarmDefaultEnabled != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.LowAlarmDefaultEnabled.toString(),
                0,
                "${userSetting.lowAlarmDefaultEnabled}",
                ConfigScope.RUNTIME
            )
        }

        // The low threshold is stored as text here, and the low-glucose alarm config already
        // received the same value as a Double.
        if (userSetting.lowAlarmDefaultThreshold != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.LowAlarmDefaultThreshold.toString(),
                0,
                "${userSetting.lowAlarmDefaultThreshold}",
                ConfigScope.RUNTIME
            )
        }

        // Skipped when null, like every setting in this method.
        if (userSetting.autoDismissAlarm != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.AutoDismissAlarm.toString(),
                0,
                "${userSetting.autoDismissAlarm}",
                ConfigScope.RUNTIME
            )
        }

        // Stored as text, alongside the signal-loss alarm config created earlier.
        if (userSetting.signalLossAlarmDefaultEnabled != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.SignalLossAlarmDefaultEnabled.toString(),
                0,
                "${userSetting.signalLossAlarmDefaultEnabled}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.compatibleSensorUrl != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.CompatibleSensorUrl.toString(),
                0,
                "${userSetting.compatibleSensorUrl}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.legacyUDO != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.LegacyUDO.toString(),
                0,
                "${userSetting.legacyUDO}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.settingsUOM != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.SettingsUOM.toString(),
                0,
                "${userSetting.settingsUOM}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.carbohydrateUnits != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.CarbohydrateUnits.toString(),
                0,
                "${userSetting.carbohydrateUnits}",
                ConfigScope.RUNTIME
            )
        }

        // The report range bounds are written separately, so a response can change one bound
        // without the other.
        if (userSetting.reportRangeLow != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.ReportRangeLow.toString(),
                0,
                "${userSetting.reportRangeLow}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.reportRangeHigh != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.ReportRangeHigh.toString(),
                0,
                "${userSetting.reportRangeHigh}",
                ConfigScope.RUNTIME
            )
        }

        // The retention value is stored as text. Any parsing is left to the code that reads it
        // back.
        if (userSetting.dataRetention != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.DataRetention.toString(),
                0,
                "${userSetting.dataRetention}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.country != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.Country.toString(),
                0,
                "${userSetting.country}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.vitaminCWarningFirstStart != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.VitaminCWarningFirstStart.toString(),
                0,
                "${userSetting.vitaminCWarningFirstStart}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.vitaminCWarningActivation != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.VitaminCWarningActivation.toString(),
                0,
                "${userSetting.vitaminCWarningActivation}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.rweOptional != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.RWEOptional.toString(),
                0,
                "${userSetting.rweOptional}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.signInOptional != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.SignInOptional.toString(),
                0,
                "${userSetting.signInOptional}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.symptomsDoNotMatch != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.SymptomsDoNotMatch.toString(),
                0,
                "${userSetting.symptomsDoNotMatch}",
                ConfigScope.RUNTIME
            )
        }

        // The account mode is stored as its text form.
        if (userSetting.userAccountMode != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.UserAccountMode.toString(),
                0,
                "${userSetting.userAccountMode}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.terminationAlarm != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.TerminationAlarm.toString(),
                0,
                "${userSetting.terminationAlarm}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.compatibilityCheck != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.CompatibilityCheck.toString(),
                0,
                "${userSetting.compatibilityCheck}",
                ConfigScope.RUNTIME
            )
        }

        if (userSetting.compatibilityGuideURL != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.CompatibilityGuideURL.toString(),
                0,
                "${userSetting.compatibilityGuideURL}",
                ConfigScope.RUNTIME
            )
        }

        // This is the last user setting written before the profile keys.
        if (userSetting.vitCPuckGen != null) {
            AppConfigRepository.upsertConfig(
                AppConfigConstKeys.UserSettingsKeys.VitCPuckGen.toString(),
                0,
                "${userSetting.vitCPuckGen}",
                ConfigScope.RUNTIME
            )
        }

        // Clear user profile values
        AppConfigRepository.upsertConfig(AppConfigConstKeys.UserProfileKeys.UserToken.rawValue, 0, "", ConfigScope.RUNTIME)
        // The profile keys are addressed by rawValue, while the settings keys above use
        // toString(). Each profile key receives an empty string with RUNTIME scope. These writes
        // come after every setting, so an exception earlier in the method leaves the profile
        // values untouched.
        AppConfigRepository.upsertConfig(AppConfigConstKeys.UserProfileKeys.AccountId.rawValue, 0, "", ConfigScope.RUNTIME)
        AppConfigRepository.upsertConfig(AppConfigConstKeys.UserProfileKeys.FirstName.rawValue, 0, "", ConfigScope.RUNTIME)
        AppConfigRepository.upsertConfig(AppConfigConstKeys.UserProfileKeys.LastName.rawValue, 0, "", ConfigScope.RUNTIME)
        AppConfigRepository.upsertConfig(AppConfigConstKeys.UserProfileKeys.GuardianFirstName.rawValue, 0, "", ConfigScope.RUNTIME)
        AppConfigRepository.upsertConfig(AppConfigConstKeys.UserProfileKeys.GuardianLastName.rawValue, 0, "", ConfigScope.RUNTIME)
        AppConfigRepository.upsertConfig(AppConfigConstKeys.UserProfileKeys.UserName.rawValue, 0, "", ConfigScope.RUNTIME)
        AppConfigRepository.upsertConfig(AppConfigConstKeys.UserProfileKeys.Email.rawValue, 0, "", ConfigScope.RUNTIME)
        AppConfigRepository.upsertConfig(AppConfigConstKeys.UserProfileKeys.DateOfBirth.rawValue, 0, "", ConfigScope.RUNTIME)
        AppConfigRepository.upsertConfig(AppConfigConstKeys.UserProfileKeys.Culture.rawValue, 0, "", ConfigScope.RUNTIME)
        AppConfigRepository.upsertConfig(AppConfigConstKeys.UserProfileKeys.Timezone.rawValue, 0, "", ConfigScope.RUNTIME)
        AppConfigRepository.upsertConfig(AppConfigConstKeys.UserProfileKeys.DomainData.rawValue, 0, "", ConfigScope.RUNTIME)
        AppConfigRepository.upsertConfig(AppConfigConstKeys.UserProfileKeys.MinorRule.rawValue, 0, "", ConfigScope.RUNTIME)
        AppConfigRepository.upsertConfig(AppConfigConstKeys.UserProfileKeys.RweConsent.rawValue, 0, "", ConfigScope.RUNTIME)
        AppConfigRepository.upsertConfig(AppConfigConstKeys.UserProfileKeys.HipaaConsent.rawValue, 0, "", ConfigScope.RUNTIME)
        // This is the last of the profile keys given an empty value.
        AppConfigRepository.upsertConfig(AppConfigConstKeys.UserProfileKeys.LastloginAccountId.rawValue, 0, "", ConfigScope.RUNTIME)

        // Returns true whenever settings were fetched. The result of setAlarmConfigStatic does not
        // change this value.
        return true
    }

    /**
     * Sets three analytics properties and creates one alarm config for each alarm type whose
     * fields are present. A missing enabled flag counts as false for analytics, but a missing flag
     * means no alarm config is created for that type. Conversion exceptions propagate up to
     * rebuildConfig's caller.
     */
    private fun setAlarmConfigStatic(userSetting: UserSettings): Boolean {
        val firstLowDefaultAlarmEnabled = userSetting.fixedLowAlarmDefaultEnabled ?: false
        // Takes the fixed-low enabled flag, defaulting to false. It is passed to every alarm
        // config created below and also gates the fixed-low config.
        val isUSInformationEnabled = firstLowDefaultAlarmEnabled
        val lowDefaultAlarmEnabled = userSetting.lowAlarmDefaultEnabled ?: false
        val highDefaultAlarmEnabled = userSetting.highAlarmDefaultEnabled ?: false
        val lossDefaultAlarmEnabled = userSetting.signalLossAlarmDefaultEnabled ?: false

        // The analytics manager comes from the shared ServiceDirectory instance rather than from
        // the constructor.
        val analyticsManager = ServiceDirectory.INSTANCE.analyticsManager

        // Switches are reported in uppercase. A null lowAlarmDefaultEnabled defaults to false and
        // is reported as "FALSE".
        analyticsManager.property(
            AnalyticsKeys.AlarmsConfigurations.LowGlucoseAlarmSwitch.key,
            if (lowDefaultAlarmEnabled) "TRUE" else "FALSE"
        )
        // Set from highDefaultAlarmEnabled, so it is reported even when no high threshold is given
        // and no high config is created.
        analyticsManager.property(
            AnalyticsKeys.AlarmsConfigurations.HighGlucoseAlarmSwitch.key,
            if (highDefaultAlarmEnabled) "TRUE" else "FALSE"
        )
        // The signal-loss switch is reported with the same true-to-"TRUE" mapping.
        analyticsManager.property(
            AnalyticsKeys.AlarmsConfigurations.SignalLossAlarmSwitch.key,
            if (lossDefaultAlarmEnabled) "TRUE" else "FALSE"
        )

        // signalLossAlarmDefaultEnabled
        if (userSetting.signalLossAlarmDefaultEnabled != null) {
            // Signal loss has no threshold field, so every threshold argument below is 0.0.
            val alarmType = AlarmType.signalLoss
            // The flag is turned into text and back with toBoolean, which returns true only for
            // the text "true", ignoring case. A false flag still creates a disabled config.
            AlarmConfigRepository.createAlarmConfig(
                alarmTypeValue = alarmType.rawValue,
                isEnabled = "${userSetting.signalLossAlarmDefaultEnabled}".toBoolean(),
                thresholdValue = 0.0,
                soundRawValue = AlarmSoundType.custom.rawValue,
                soundFileName = AlarmSoundType.custom.getSoundFile(alarmType),
                thresholdValuePref = 0.0,
                glucoseMetricsSettingPref = 0.0,
                isUSInformationEnabled = isUSInformationEnabled
            )
        }

        // highAlarmDefaultEnabled and highAlarmDefaultThreshold
        if (userSetting.highAlarmDefaultEnabled != null && userSetting.highAlarmDefaultThreshold != null) {
            val alarmType = AlarmType.highGlucose
            AlarmConfigRepository.createAlarmConfig(
                alarmTypeValue = alarmType.rawValue,
                isEnabled = "${userSetting.highAlarmDefaultEnabled}".toBoolean(),
                thresholdValue = "${userSetting.highAlarmDefaultThreshold}".toDouble(),
                soundRawValue = AlarmSoundType.custom.rawValue,
                soundFileName = AlarmSoundType.custom.getSoundFile(alarmType),
                thresholdValuePref = "${userSetting.highAlarmDefaultThreshold}".toDouble(),
                glucoseMetricsSettingPref = 0.0,
                isUSInformationEnabled = isUSInformationEnabled
            )
        }

        // lowAlarmDefaultEnabled and lowAlarmDefaultThreshold
        if (userSetting.lowAlarmDefaultEnabled != null && userSetting.lowAlarmDefaultThreshold != null) {
            // The same rules as for high apply. For example, a low threshold of 70 becomes 70.0 in
            // both threshold arguments.
            val alarmType = AlarmType.lowGlucose
            AlarmConfigRepository.createAlarmConfig(
                alarmTypeValue = alarmType.rawValue,
                isEnabled = "${userSetting.lowAlarmDefaultEnabled}".toBoolean(),
                thresholdValue = "${userSetting.lowAlarmDefaultThreshold}".toDouble(),
                soundRawValue = AlarmSoundType.custom.rawValue,
                soundFileName = AlarmSoundType.custom.getSoundFile(alarmType),
                thresholdValuePref = "${userSetting.lowAlarmDefaultThreshold}".toDouble(),
                glucoseMetricsSettingPref = 0.0,
                isUSInformationEnabled = isUSInformationEnabled
            )
        }

        // fixedLowAlarmDefaultEnabled and fixedLowAlarmDefaultThreshold
        if (isUSInformationEnabled && firstLowDefaultAlarmEnabled && userSetting.fixedLowAlarmDefaultThreshold != null) {
            // Both flag conditions come down to fixedLowAlarmDefaultEnabled being true. A false or
            // missing flag therefore creates no fixed-low config, unlike the other types, where
            // false still creates a disabled config.
            val alarmType = AlarmType.fixedLowGlucose
            AlarmConfigRepository.createAlarmConfig(
                alarmTypeValue = alarmType.rawValue,
                isEnabled = "${userSetting.fixedLowAlarmDefaultEnabled}".toBoolean(),
                thresholdValue = "${userSetting.fixedLowAlarmDefaultThreshold}".toDouble(),
                soundRawValue = AlarmSoundType.custom.rawValue,
                soundFileName = AlarmSoundType.custom.getSoundFile(alarmType),
                thresholdValuePref = "${userSetting.fixedLowAlarmDefaultThreshold}".toDouble(),
                glucoseMetricsSettingPref = 0.0,
                isUSInformationEnabled = isUSInformationEnabled
            )
        }

        // No alarm defaults given: nothing else to do
        if (userSetting.signalLossAlarmDefaultEnabled == null && userSetting.highAlarmDefaultEnabled == null && userSetting.lowAlarmDefaultEnabled == null) {
        }

        // Always returns true. Only an exception from conversion or the repositories ends this
        // method early.
        return true
    }
}
