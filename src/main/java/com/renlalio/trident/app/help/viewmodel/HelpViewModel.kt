/*
 * Builds the help menu as a list of HelpData entries, each pairing a title read from app resources
 * with a navigation action id, an argument Bundle and an analytics key, and hands it out through
 * uiModel. The full list is built when the ViewModel is constructed. On the first read of uiModel,
 * checks from AgreementsManager, the account manager, DeviceInfo and OsCompatibilityStatus may
 * each strip entries from that same list, using HelpListFilter predicates that mostly compare
 * titles. The result is computed once, so flag changes after that first read are not picked up.
 */
package com.renlalio.trident.app.help.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.AndroidViewModel
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.agreements.AgreementsManager
import com.renlalio.trident.app.help.HelpData
import com.renlalio.trident.app.oscompatibility.OsCompatibilityStatus
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys.Help
import com.renlalio.trident.app.util.DeviceInfo
import com.freestylelibre3.app.gb.R
import java.util.ArrayList

/**
 * Titles and bundle values are resolved from the Application's strings once, while the ViewModel
 * is constructed.
 */
class HelpViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Public flag that starts false and lives as long as this ViewModel; nothing in this class
     * reads or changes it.
     */
    var openAlarmTutorialConsumed = false

    /**
     * Holds the AccountManager object; uiModel only asks it whether accountless mode is on.
     */
    private val libreAccountManager: AccountManager = AccountManager

    /**
     * Guide bundles carry an ACTION_GUIDE_TYPE string plus a TITLE from the same resource as the
     * matching menu entry's title, e.g. quickStartGuide for both.
     */
    private val quickStartItemBundle = bundleOf(
        "ACTION_GUIDE_TYPE" to "quick_start_guide",
        "TITLE" to application.getString(R.string.quickStartGuide)
    )
    private val quickReferenceBundle = bundleOf(
        "ACTION_GUIDE_TYPE" to "quick_reference_guide",
        "TITLE" to application.getString(R.string.quickReferenceGuide)
    )
    private val usersManualBundle = bundleOf(
        "ACTION_GUIDE_TYPE" to "USER_GUIDE",
        "TITLE" to application.getString(R.string.helpItemTitleUserGuide)
    )
    private val safetyInformationBundle = bundleOf(
        "ACTION_GUIDE_TYPE" to "safety_information",
        "TITLE" to application.getString(R.string.safetyInformation)
    )
    private val productInsertBundle = bundleOf(
        "ACTION_GUIDE_TYPE" to "product_insert",
        "TITLE" to application.getString(R.string.product_insert)
    )
    /**
     * Agreement bundles put their type under ACTION_AGREEMENT_TYPE rather than ACTION_GUIDE_TYPE;
     * phone warnings, terms of use and privacy notice use this key.
     */
    private val phoneWarningsNoticeBundle = bundleOf(
        "ACTION_AGREEMENT_TYPE" to "phone_warnings",
        "TITLE" to application.getString(R.string.os_feature_warning_title)
    )
    private val termsOfUseBundle = bundleOf(
        "ACTION_AGREEMENT_TYPE" to "terms_of_use",
        "TITLE" to application.getString(R.string.termsOfUseTitle)
    )
    private val privacyNoticeBundle = bundleOf(
        "ACTION_AGREEMENT_TYPE" to "privacy_notice",
        "TITLE" to application.getString(R.string.privacyNoticeTitle)
    )
    /**
     * The only bundle without a TITLE; it passes the string "HelpFragment" under
     * compatibilityStatusSource.
     */
    private val compatibilityBundle = bundleOf(
        "compatibilityStatusSource" to "HelpFragment"
    )

    /**
     * Entry order here is the order uiModel hands out, minus removed entries; entries with no
     * extra arguments each get a new empty Bundle. The filters match on title strings, so if two
     * entries shared a title, a filter would remove both.
     */
    private val helpList = arrayListOf(
        HelpData(
            application.getString(R.string.helpItemTitleApplySensor),
            actionId = R.id.action_helpFragment_to_applySensorTutorialFragment,
            args = Bundle(),
            analyticsEventName = Help.HowToApplyASensor.key
        ),
        HelpData(
            application.getString(R.string.helpItemTitleScanSensor),
            actionId = R.id.action_helpFragment_to_startSensorTutorialFragment,
            args = Bundle(),
            analyticsEventName = Help.HowToScanASensor.key
        ),
        HelpData(
            application.getString(R.string.glucoseHelp),
            actionId = R.id.action_helpFragment_to_GlucoseReadingTutorialFragment,
            args = Bundle(),
            analyticsEventName = Help.GlucoseReadings.key
        ),
        HelpData(
            application.getString(R.string.alarms),
            actionId = R.id.action_helpFragment_to_AlarmTutorialFragment,
            args = Bundle(),
            analyticsEventName = Help.AlarmsHelp.key
        ),
        HelpData(
            application.getString(R.string.quickStartGuide),
            actionId = R.id.action_helpFragment_to_quickStartGuide,
            args = quickStartItemBundle,
            analyticsEventName = Help.QuickStartGuide.key
        ),
        HelpData(
            application.getString(R.string.quickReferenceGuide),
            actionId = R.id.action_helpFragment_to_quickReferenceGuide,
            args = quickReferenceBundle,
            analyticsEventName = Help.QuickReferenceGuide.key
        ),
        HelpData(
            application.getString(R.string.helpItemTitleUserGuide),
            actionId = R.id.action_helpFragment_to_userManualFragment,
            args = usersManualBundle,
            analyticsEventName = Help.UsersManual.key
        ),
        HelpData(
            application.getString(R.string.os_compatibility_help_menu),
            actionId = R.id.action_helpFragment_to_OSCompatibilityFragment,
            args = compatibilityBundle,
            analyticsEventName = Help.OSCompatibility.key
        ),
        HelpData(
            application.getString(R.string.os_feature_warning_title),
            actionId = R.id.action_helpFragment_to_PhoneWarningsNoticeFragment,
            args = phoneWarningsNoticeBundle,
            analyticsEventName = Help.PhoneWarnings.key
        ),
        HelpData(
            application.getString(R.string.helpItemTitleCompatibleSensors),
            actionId = R.id.action_helpFragment_to_CompatibleSensorsFragment,
            args = Bundle(),
            analyticsEventName = Help.CompatibleSensors.key
        ),
        HelpData(
            application.getString(R.string.product_insert),
            actionId = R.id.action_helpFragment_to_productInsert,
            args = productInsertBundle,
            analyticsEventName = Help.ProductInsert.key
        ),
        HelpData(
            application.getString(R.string.safetyInformation),
            actionId = R.id.action_helpFragment_to_safetyInformation,
            args = safetyInformationBundle,
            analyticsEventName = Help.SafetyInformation.key
        ),
        HelpData(
            application.getString(R.string.helpItemTitleEventLog),
            actionId = R.id.action_helpFragment_to_EventLogFragment,
            args = Bundle(),
            analyticsEventName = Help.EventLog.key
        ),
        HelpData(
            application.getString(R.string.termsOfUseTitle),
            actionId = R.id.action_helpFragment_to_TermsOfUseFragment,
            args = termsOfUseBundle,
            analyticsEventName = Help.TermsOfUse.key
        ),
        HelpData(
            application.getString(R.string.privacyNoticeTitle),
            actionId = R.id.action_helpFragment_to_PrivacyNoticeFragment,
            args = privacyNoticeBundle,
            analyticsEventName = Help.PrivacyNotice.key
        ),
        HelpData(
            application.getString(R.string.hipaa_auth),
            actionId = R.id.action_helpFragment_to_HipaaAuthorizationFragment,
            args = Bundle(),
            analyticsEventName = Help.HIPAA.key
        )
    )

    // Drops the help entries whose features are not available, then hands out the remaining list.
    val uiModel: ArrayList<HelpData> by lazy(LazyThreadSafetyMode.NONE) {
        // Each check removes entries in place from helpList, so after the first read helpList
        // itself holds only the kept entries. Example: with HIPAA disabled and accountless mode
        // on, the 16 entries drop to 14.
        if (!AgreementsManager.isHipaaEnabled()) {
            helpList.removeIf { HelpListFilter.isHipaaItem(application, it) }
        }

        // Accountless mode removes the privacy notice entry; with an account it stays.
        if (!libreAccountManager.isAccountlessMode()) {
            helpList
        } else {
            helpList.removeIf { HelpListFilter.isPrivacyNoticeItem(application, it) }
        }

        // The DeviceInfo checks below work alike: a disabled feature removes the entry whose title
        // matches that feature's string resource.
        if (DeviceInfo.isSafetyInformationEnabled()) {
            helpList
        } else {
            helpList.removeIf { HelpListFilter.isSafetyInformationItem(application, it) }
        }

        if (DeviceInfo.isQuickStartGuideEnabled()) {
            helpList
        } else {
            helpList.removeIf { HelpListFilter.isQuickStartItem(application, it) }
        }
        if (DeviceInfo.isQuickReferenceGuideEnabled()) {
            helpList
        } else {
            helpList.removeIf { HelpListFilter.isQuickReferenceItem(application, it) }
        }

        if (DeviceInfo.isProductInsertEnabled()) {
            helpList
        } else {
            // Product insert is found by its analytics key rather than its title, so this removal
            // does not depend on title text.
            helpList.removeIf { HelpListFilter.isProductInsertItem(it) }
        }

        // An enabled compatibility check keeps the OS compatibility entry; otherwise it is removed.
        if (OsCompatibilityStatus.isCompatibilityCheckEnabled) {
            helpList
        }
        else {
            helpList.removeIf { HelpListFilter.isOsCompatibilityItem(application, it) }
        }
        // Returns the mutable helpList itself, not a copy, so a caller that edits uiModel edits
        // the list this ViewModel holds. With LazyThreadSafetyMode.NONE the block has no locking,
        // so the first read should come from one thread.
        helpList
    }

    /**
     * Each predicate builds a one-element set and checks membership, which equals a direct
     * equality test on the title or analytics key; titles are read from resources again on every
     * call.
     */
    private object HelpListFilter {

        /**
         * Matches the HIPAA authorization entry by its hipaa_auth title.
         */
        fun isHipaaItem(application: Application, item: HelpData) =
            setOf(application.getString(R.string.hipaa_auth))
                .contains(item.title)

        fun isPrivacyNoticeItem(application: Application, item: HelpData) =
            setOf(application.getString(R.string.privacyNoticeTitle))
                .contains(item.title)

        fun isSafetyInformationItem(application: Application, item: HelpData) =
            setOf(application.getString(R.string.safetyInformation))
                .contains(item.title)

        fun isQuickStartItem(application: Application, item: HelpData) =
            setOf(application.getString(R.string.quickStartGuide))
                .contains(item.title)

        fun isQuickReferenceItem(application: Application, item: HelpData) =
            setOf(application.getString(R.string.quickReferenceGuide))
                .contains(item.title)

        /**
         * The only predicate that ignores the title and needs no Application.
         */
        fun isProductInsertItem(item: HelpData) =
            setOf(Help.ProductInsert.key).contains(item.analyticsEventName)

        /**
         * Matches on os_compatibility_help_menu, the title given to the entry whose args are
         * compatibilityBundle.
         */
        fun isOsCompatibilityItem(application: Application, item: HelpData) =
            setOf(application.getString(R.string.os_compatibility_help_menu)).contains(item.title)
    }
}
