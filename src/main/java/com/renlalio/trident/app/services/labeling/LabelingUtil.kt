/*
 * Reads and writes the accepted agreement versions and the cached labeling-resource versions as
 * runtime entries in the app configuration store, with one UserSettingsRuntimeKeys entry per
 * document type. Each getter looks the key up in AppConfigRepository and returns its configValue,
 * or null. Each setter either updates the existing entity in place or, when none exists, passes
 * the key name and value to AppConfig.loadConfigRuntime. Separately, it turns a full
 * labeling-server URL into the relative path that LabelingServerApi expects.
 */
package com.renlalio.trident.app.services.labeling

import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.entities.AppConfigEntity
import com.renlalio.trident.app.alarms.detection.AppConfigRepository
import com.renlalio.trident.app.alarms.ConfigScope

object LabelingUtil {
    /**
     * Refers to the AppConfig singleton; the lazy wrapper only defers that access until setValue
     * first needs it.
     */
    private val appConfig: AppConfig by lazy { AppConfig }

    /**
     * Looks the entry up by key.name and returns null both when no entity exists and when its
     * value is null, so callers cannot tell those cases apart.
     */
    private fun getValue(key: AppConfigConstKeys.UserSettingsRuntimeKeys): String? {
        val entity: AppConfigEntity? = AppConfigRepository.findByName(key.name)
        return entity?.configValue
    }

    private fun setValue(key: AppConfigConstKeys.UserSettingsRuntimeKeys, value: String) {
        val entity: AppConfigEntity? = AppConfigRepository.findByName(key.toString())
        if (null != entity) {
            // Whatever the stored entry held before, it is overwritten with configType 0, the
            // RUNTIME scope as its source and the new value, and then saved back.
            entity.configType = 0
            entity.source = ConfigScope.RUNTIME.rawValue
            entity.configValue = value
            AppConfigRepository.saveAppConfig(entity)
        } else {
            // With no stored entry, creating one is left to AppConfig.loadConfigRuntime under the
            // key's name.
            appConfig.loadConfigRuntime(key.name, value)
        }
    }

    /**
     * The four agreement getters return the last accepted version stored for that agreement, or
     * null if none was ever stored.
     */
    fun getAgreementHipaaVersion(): String? {
        return getValue(AppConfigConstKeys.UserSettingsRuntimeKeys.acceptedHIPAAVersion)
    }

    fun getAgreementPhoneWarningsVersion(): String? {
        return getValue(AppConfigConstKeys.UserSettingsRuntimeKeys.acceptedPhoneWarningsVersion)
    }//getAgreementPhoneWarningsVersion

    fun getAgreementPnVersion(): String? {
        return getValue(AppConfigConstKeys.UserSettingsRuntimeKeys.acceptedPrivacyNoticeVersion)
    }//getAgreementPnVersion

    fun getAgreementTouVersion(): String? {
        return getValue(AppConfigConstKeys.UserSettingsRuntimeKeys.acceptedTermsOfUseVersion)
    }//getAgreementTouVersion

    fun getAssetListPath(jsonPath: String?): String {
        var modifiedString = ""
        jsonPath?.let {
            modifiedString = jsonPath.removePrefix("${LabelingServerApi.LABELING_SERVER_URL}/")
        }

        return modifiedString
    }//getAssetListPath

    /**
     * The resource getters return the version last recorded as cached, or null; they only read
     * configuration and do not look at any file.
     */
    fun getManualVersion(): String? {
        return getValue(AppConfigConstKeys.UserSettingsRuntimeKeys.cachedManualVersion)
    }//getManualVersion

    fun getProductInsertVersion(): String? {
        return getValue(AppConfigConstKeys.UserSettingsRuntimeKeys.cachedProductInsertVersion)
    }//getProductInsertVersion

    fun getQuickReferenceGuideVersion(): String? {
        return getValue(AppConfigConstKeys.UserSettingsRuntimeKeys.cachedQuickReferenceGuideVersion)
    }//getQuickReferenceGuideVersion

    fun getQuickStartGuideVersion(): String? {
        return getValue(AppConfigConstKeys.UserSettingsRuntimeKeys.cachedQuickStartGuideVersion)
    }//getQuickStartGuideVersion

    fun getSafetyInformationVersion(): String? {
        return getValue(AppConfigConstKeys.UserSettingsRuntimeKeys.cachedSafetyInformationVersion)
    }//getSafetyInformationVersion

    /**
     * Setters store the version string exactly as given, with no check of its format or that it is
     * newer than the stored value.
     */
    fun setAgreementHipaaVersion(version: String) {
        setValue(AppConfigConstKeys.UserSettingsRuntimeKeys.acceptedHIPAAVersion, version)
    }

    fun setAgreementPhoneWarningsVersion(version: String) {
        setValue(AppConfigConstKeys.UserSettingsRuntimeKeys.acceptedPhoneWarningsVersion, version)
    }

    fun setAgreementPnVersion(version: String) {
        setValue(AppConfigConstKeys.UserSettingsRuntimeKeys.acceptedPrivacyNoticeVersion, version)
    }//setAgreementPnVersion

    fun setAgreementTouVersion(version: String) {
        setValue(AppConfigConstKeys.UserSettingsRuntimeKeys.acceptedTermsOfUseVersion, version)
    }//setAgreementTouVersion

    fun setManualVersion(version: String) {
        setValue(AppConfigConstKeys.UserSettingsRuntimeKeys.cachedManualVersion, version)
    }//setManualVersion

    fun setProductInsertVersion(version: String) {
        setValue(AppConfigConstKeys.UserSettingsRuntimeKeys.cachedProductInsertVersion, version)
    }//setProductInsertVersion

    fun setQuickReferenceGuideVersion(version: String) {
        setValue(AppConfigConstKeys.UserSettingsRuntimeKeys.cachedQuickReferenceGuideVersion, version)
    }//setQuickReferenceGuideVersion

    fun setQuickStartGuideVersion(version: String) {
        setValue(AppConfigConstKeys.UserSettingsRuntimeKeys.cachedQuickStartGuideVersion, version)
    }//setQuickStartGuideVersion

    fun setSafetyInformationVersion(version: String) {
        setValue(AppConfigConstKeys.UserSettingsRuntimeKeys.cachedSafetyInformationVersion, version)
    }//setSafetyInformationVersion
}
