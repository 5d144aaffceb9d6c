/*
 * Groups the key sets used to look up configuration: static user-setting keys, runtime
 * user-setting keys, alarm type codes, user-profile keys and system configuration keys. Three of
 * the five are plain enums with no raw value. AlarmTypeKeys attaches an Int code and
 * UserProfileKeys attaches a String, and AlarmTypeKeys can also turn an Int back into an entry.
 */
package com.renlalio.trident.app.core.appConfig

/**
 * Silences the enum entry naming inspection, which entries starting in lower case, such as
 * lastUpdateCheckTimestamp, would otherwise trigger.
 */
@Suppress("EnumEntryName", "EnumEntryName", "EnumEntryName", "EnumEntryName")
object AppConfigConstKeys {
    /**
     * Unlike AlarmTypeKeys and UserProfileKeys, these entries carry no raw value, so each key is
     * identified only by its name or its position.
     */
    enum class UserSettingsKeys {
        AUBlock,
        AboutMenuBranding,
        EnableLogUploads,
        CountryCode,
        MarketLevel,
        UnitOfMeasure,
        EnableUnlimitedLateJoin,
        EnableLimitedLateJoin,
        EnableSensorTransition,
        EnableEstimatedA1cReport,
        EnableNonActionableIcon,
        EnableHIPAA,
        MinimumActionableId,
        EnableManualBg,
        ShowUdi,
        AndroidUdi,
        ManufacturerAddress,
        ShowCeMark,
        ShowPartOfFamilyMessage,
        EnableTextToSpeech,
        EnableProductInsert,
        EnableSafetyInformation,
        EnableQuickStartGuide,
        EnableQuickReferenceGuide,
        SkuNumber,
        AttenuationMinimumIdToEnable,

        AttenuationEnableEsaDetection,

        AttenuationEnableLsaDetection,

        AttenuationEnableEsaCorrection,
        AttenuationEnableLsaCorrection,
        AutoDismissAlarm,
        EnableAlarms,
        FixedLowAlarmDefaultEnabled,
        FixedLowAlarmDefaultThreshold,
        HighAlarmDefaultEnabled,
        HighAlarmDefaultThreshold,
        LowAlarmDefaultEnabled,
        LowAlarmDefaultThreshold,
        MaskedMode,
        SignalLossAlarmDefaultEnabled,
        OrderSensorsUrl,
        PuckGens,
        CompatibleSensorUrl,
        ShowBuildDateOnAboutScreen,
        ShowMedicalDeviceOnAboutScreen,
        LegacyUDO,
        SettingsUOM,
        CarbohydrateUnits,
        ReportRangeLow,
        ReportRangeHigh,
        Country,
        DataRetention,
        VitaminCWarningFirstStart,
        VitaminCWarningActivation,
        RWEOptional,
        SignInOptional,
        UserAccountMode,
        TerminationAlarm,
        SymptomsDoNotMatch,
        CompatibilityCheck,
        CompatibilityGuideURL,
        VitCPuckGen,
        AppMessaging
    }

//this is a set of keys that will fetch values that are held in
//database and have possibility of changing their value.
//this is always checked for actual value and returns dynamic
//type of value given the key as input
    enum class UserSettingsRuntimeKeys {
        AccountUserEmail,
        AccountUserFirstName,
        AccountUserLastName,
        AccountUserDOB,
        AccountUserCountry,
        AccountUserToken,
        LastLogInAccountID,
        /**
         * The lower-case first letter here and in later entries is part of the key name exactly as
         * written, since an enum's name returns it verbatim.
         */
        lastUpdateCheckTimestamp,
        didAcceptTermsOfUse,
        didAcceptPrivacyNotice,
        didAcceptHIPAAAuth,
        acceptedTermsOfUseVersion,
        acceptedPhoneWarningsVersion,
        latestTermsOfUseVersion,
        acceptedTermsOfUseLanguage,
        acceptedPrivacyNoticeVersion,
        latestPrivacyNoticeVersion,
        acceptedPrivacyNoticeLanguage,
        acceptedHIPAAVersion,
        latestHIPAAVersion,
        acceptedHIPAAAuthLanguage,
        cachedManualVersion,
        cachedQuickReferenceGuideVersion,
        cachedSafetyInformationVersion,
        cachedQuickStartGuideVersion,
        cachedProductInsertVersion,
        didSeeUnitsOfMeasure,
        didSeeTargetGlucoseRange,
        DidSeeCarbohydrateUnits,
        UserGlucoseUnit,
        UserCarbUnit,
        UserGramsPerServing,
        UserMinGlucoseRange,
        UserMaxGlucoseRange,
        DidSeeTutorialWelcomeScreen,
        DidSeeResultsScreenExplanation,
        DidSeeContinuousGlucoseReadings,
        DidSeeGlucoseBackgroundColorExplanation,
        DidSeeTrendArrowsExplanation,
        DidSeeTreatmentDecisions1Explanation,
        DidSeeTreatmentDecisions2Explanation,
        HasSeenTutorialDictionary,
        IsTextToSpeechOn,
        UserScanReminderDuration,
        IsLowGlucoseAlarmOn,
        LowGlucoseAlarmValue,
        LowGlucoseAlarmTone,
        IsHighGlucoseAlarmOn,
        HighGlucoseAlarmValue,
        HighGlucoseAlarmTone,
        IsSignalLossAlarmOn,
        SignalLossAlarmTone,
        FirstTimeTurnOnGlucoseAlarm,
        FirstTimeAlarmsAccess,
        useBLEDirectConnect
    }

    /**
     * Each alarm type has a fixed Int code from 0 to 6 that matches its declaration order, so
     * rawValue equals ordinal for every entry.
     */
    enum class AlarmTypeKeys(val rawValue: Int) {
        All(0),
        LowGlucose(1),
        FixedLowGlucose(2),
        HighGlucose(3),
        ConnectionLost(4),
        NoMeasurement(5),
        None(6);

        /**
         * Maps an Int code back to an entry: getType(3) gives HighGlucose, while 6 and any code
         * outside 0 to 5, such as -1 or 9, fall to None. Because this is a member and not a
         * companion function, it must be called on an existing entry, as in
         * AlarmTypeKeys.None.getType(code), and the receiver has no effect on the result.
         */
        fun getType(rawValue: Int): AlarmTypeKeys {
            return when(rawValue) {
                0 -> All
                1 -> LowGlucose
                2 -> FixedLowGlucose
                3 -> HighGlucose
                4 -> ConnectionLost
                5 -> NoMeasurement
                else -> None
            }
        }
    }

    /**
     * Each profile key holds a distinct string wrapped in underscores, and that rawValue, not the
     * entry name, is the text the key stands for, so it must be matched character for character.
     */
    enum class UserProfileKeys(val rawValue: String) {
        UserToken("_libreviewUserTokenKey_"),
        AccountId("_libreviewAccountIdKey_"),
        FirstName("_libreviewFirstNameKey_"),
        LastName("_libreviewLastNameKey_"),
        GuardianFirstName("_libreviewGuardianFirstNameKey_"),
        GuardianLastName("_libreviewGuardianLastNameKey_"),
        UserName("_libreviewUserNameKey_"),
        Email("_libreviewEmailKey_"),
        Country("_libreviewCountryKey_"),
        DateOfBirth("_libreviewDateOfBirthKey_"),
        Culture("_libreviewCultureKey_"),
        Timezone("_libreviewTimezoneKey_"),
        DomainData("_libreviewDomainDataKey_"),
        MinorRule("_libreviewMinorRuleKey_"),
        RweConsent("_libreviewRweConsentKey_"),
        HipaaConsent("_libreviewHipaaConsentsKey_"),
        LastloginAccountId("_libreviewLastloginAccountIdKey_")
    }

    /**
     * Like the settings keys, these carry no raw value. AssetListJson is the last entry, so new
     * keys appended after it leave the ordinals of the existing entries unchanged.
     */
    enum class SystemConfigKeys {
        AppRegistrationNumber,
        AppProductStandardNumber,
        AppVersionStringWhenSetKey,
        VersionForRegistrationNumbers,
        AppDefaultServingSize,
        AppMinimumAge,
        NewYuUrl,
        SandboxUrl,
        NewYuDomain,
        NewYuGateway,
        NewYuApiKey,
        NewYuShareUrl,
        OneStepBaseUrl,
        OneStepIssuer,
        OneStepSubject,
        OneStepAudience,
        InstallationId,
        AssetListJson
    }
}
