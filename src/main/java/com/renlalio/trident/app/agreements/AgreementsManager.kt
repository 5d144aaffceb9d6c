/*
 * Tracks agreement acceptance answers and refresh times in preferences, and fetches the latest
 * terms of use, privacy notice and phone warnings documents. checkAgreements runs a refresh only
 * when the last one is more than 24 hours old and the sensor end time has passed.
 * runCheckAgreements lets one refresh run at a time by using the shared UpdateAgreements stage. It
 * fetches the three documents in parallel, records the time only if all three succeed, then calls
 * the registered observer. Acceptance answers are nullable Booleans. HIPAA reads as accepted
 * whenever app config turns HIPAA off, and the agreements stage is cached in memory after its
 * first stored read.
 */
package com.renlalio.trident.app.agreements

import com.renlalio.trident.app.core.alarms.model.UpdateAgreements
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.storage.preference.PreferenceService
import com.renlalio.trident.app.frameworks.storage.preference.set
import com.renlalio.trident.app.services.labeling.LabelingService
import com.renlalio.trident.app.services.labeling.LabelingUtil
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.account.UserConsentsStatus
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * Manage historical and latest acceptance and refreshing of Agreements i.e. TermsOfUse, Privacy Notice, HIPAA, Phone Warnings, etc..
 *
 */
object AgreementsManager : ResultListener {

    /**
     * Holds the most recent privacy notice fetched by checkUpdatedPrivacyNotice, and stays null
     * until a fetch succeeds.
     */
    var privacyNoticeAgreementInfo: LabelingService.AgreementInfo? = null
        private set
    /**
     * These dependencies are resolved through Bootstrapper on every access rather than captured
     * once, so each call uses whatever Bootstrapper holds at that moment.
     */
    private val labelingService: LabelingService
        get() = Bootstrapper.serviceDirectory.labelingService
    private val labelingUtil: LabelingUtil
        get() = Bootstrapper.labelingUtil
    /**
     * The version getters can return null, and then the matching path function below returns null
     * without touching the cache.
     */
    private val hipaaVersion
        get() = labelingUtil.getAgreementHipaaVersion()
    private val phoneWarningsVersion
        get() = labelingUtil.getAgreementPhoneWarningsVersion()
    private val privacyNoticeVersion
        get() = labelingUtil.getAgreementPnVersion()
    private val termsOfUseVersion
        get() = labelingUtil.getAgreementTouVersion()

    private val consentsService: AccountManager
        get() = Bootstrapper.libreAccountManager

    private val preferences: PreferenceService
        get() = Bootstrapper.serviceDirectory.storageService.preferences
    private val appConfig: AppConfig
        get() = Bootstrapper.appConfig

    var navigateBack = false

    var termsOfUseAgreementInfo: LabelingService.AgreementInfo? = null
        private set

    /**
     * The stage on this shared object is the in-progress guard that runCheckAgreements checks and
     * sets.
     */
    private val updateAgreements = UpdateAgreements

    /**
     * An exception cancels only this child job, with the exception as its cause, so the parent
     * keeps running and can later see the failure through isCancelled.
     */
    private fun CoroutineScope.launchUpdatePhoneWarnings() = launch {
        try {
            checkUpdatedPhoneWarningsNotice()
        } catch (t: Exception) {
            this.cancel("${t.message ?: "Unknown"}", t)
        }
    }

    private fun CoroutineScope.launchUpdatePrivacyNotice() = launch {
        try {
            checkUpdatedPrivacyNotice()
        } catch (t: Exception) {
            this.cancel("${t.message ?: "Unknown"}", t)
        }
    }

    private fun CoroutineScope.launchUpdateTermsOfUse() = launch {
        try {
            checkUpdatedTermsOfUse()
        } catch (t: Exception) {
            this.cancel("${t.message ?: "Unknown"}", t)
        }
    }

    /**
     * The language tag comes from the default locale, for example "en-US", so the cached document
     * follows the device language at call time.
     */
    private suspend fun checkUpdatedPhoneWarningsNotice() {
        val language = Locale.getDefault().toLanguageTag()
        "phone_warnings".let { agreementType ->
            val info = labelingService.getLatestAgreementAndCacheIt(language, agreementType)
            // These flags are set only after the fetch returns, so a throwing fetch leaves them as
            // they were; the update flag is set to true here but never cleared.
            isPhoneWarningsRefreshAtAppLaunch = true
            phoneWarningsInfo = info
            if (info.updated) {
                phoneWarningsUpdate = true
            }
        }
    }

    private suspend fun checkUpdatedPrivacyNotice() {
        val language = Locale.getDefault().toLanguageTag()
        "privacy_notice".let { agreementType ->
            val info = labelingService.getLatestAgreementAndCacheIt(language, agreementType)
            isPNRefreshAtAppLaunch = true
            privacyNoticeAgreementInfo = info
            if (info.updated) {
                privacyNoticeAgreementUpdate = true
            }
        }
    }

    private suspend fun checkUpdatedTermsOfUse() {
        val language = Locale.getDefault().toLanguageTag()
        "terms_of_use".let { agreementType ->
            val info = labelingService.getLatestAgreementAndCacheIt(language, agreementType)
            isTOURefreshAtAppLaunch = true
            termsOfUseAgreementInfo = info
            if (info.updated) {
                termsOfUseAgreementUpdate = true
            }
        }
    }

    /**
     * A missing preference reads as 0, which counts as ended; for example, an end time of 1,000
     * with a current time of 2,000 returns true.
     */
    private fun hasSensorEnded(): Boolean {
        val sensorEndTime = Bootstrapper.sharedPreferences.getLong("SENSOR_ENDING_AT", 0L)
        return sensorEndTime <= Date().time
    }

    /**
     * Runs on Dispatchers.IO in GlobalScope, and the join at the end suspends the caller until the
     * whole refresh, or the early return, has finished.
     */
    suspend fun runCheckAgreements() {
        GlobalScope.launch(Dispatchers.IO) {
            // Checking and setting the stage inside one lock keeps two concurrent callers from
            // both starting; the second caller returns at once and its join ends quickly.
            synchronized(this@AgreementsManager) {
                if (updateAgreements.isInProgress()) {
                    return@launch
                }

                updateAgreements.updateAgreementsStage = UpdateAgreements.UpdateAgreementsStage.InProgress
            }

            // All three jobs are children of this coroutine and run at the same time; a failure in
            // one does not stop the others.
            listOf(
                launchUpdateTermsOfUse(),
                launchUpdatePrivacyNotice(),
                launchUpdatePhoneWarnings()
            ).run {
                // joinAll waits for every job, cancelled ones included, before the success check.
                joinAll(*toTypedArray())
                // Only record the check time when no update job was cancelled
                if (all { job -> !job.isCancelled }) {
                    // The time is stamped only when every fetch succeeded, so after any failure
                    // the old date remains and the next checkAgreements tries again.
                    agreementsUpdatedDate = AppClock.currentTimeMillis()
                }
            }
            // The observer is called whether or not the fetches succeeded.
            documentUpdateObserver()

            // Returning to Idle lets the next call pass the guard.
            updateAgreements.updateAgreementsStage = UpdateAgreements.UpdateAgreementsStage.Idle
        }.join()
    }

    /**
     * For example, a last update 25 hours ago together with a sensor end time in the past starts a
     * refresh; if either test fails, nothing runs.
     */
    suspend fun checkAgreements() {
        if (isAgreementUpdatedOlderThan24Hrs() && hasSensorEnded()) {
            runCheckAgreements()
        }
    }

    private const val PREFKEY_AGREEMENTS_STAGE = "PREFKEY_AGREEMENTS_STAGE"

    /**
     * Filled from preferences on first read; if nothing is stored it stays null, so later calls
     * read preferences again.
     */
    private var agreementsStageCache: AgreementsStage? = null
    fun getAgreementsStage(): AgreementsStage {
        agreementsStageCache?.let {
            return it
        }
        preferences.read(
            PREFKEY_AGREEMENTS_STAGE,
            AgreementsStage::class.java, null
        ).let {
            agreementsStageCache = it
            // The NavigateCreateAnAccount default is only returned and is not written back to
            // preferences.
            return it ?: AgreementsStage.NavigateCreateAnAccount
        }
    }

    /**
     * Writes both the cache and preferences so that later reads agree without another preference
     * read.
     */
    fun setAgreementsStage(stage: AgreementsStage) {
        agreementsStageCache = stage
        preferences[PREFKEY_AGREEMENTS_STAGE] = stage
    }

    // The last time the agreements were checked or refreshed, in epoch millis
    var agreementsUpdatedDate: Long
        get() {
            preferences.read(
                PREFKEY_AGREEMENTS_UPDATED_DATE,
                Long::class.javaObjectType,
                null
            ).let {
                // A missing value reads as 0, which makes isAgreementUpdatedOlderThan24Hrs true on
                // first launch.
                return it ?: 0L
            }
        }
        set(value) {
            preferences[PREFKEY_AGREEMENTS_UPDATED_DATE] = value
        }

    /**
     * The check functions set these to true after a successful fetch, and nothing in this object
     * resets them.
     */
    var isPNRefreshAtAppLaunch: Boolean = false
    var isPhoneWarningsRefreshAtAppLaunch: Boolean = false
    var isTOURefreshAtAppLaunch: Boolean = false

    private const val PREFKEY_HAS_ACCEPTED_HIPAA = "PREFKEY_HAS_ACCEPTED_HIPAA"
    private const val PREFKEY_HAS_ACCEPTED_PHONE_WARNINGS_NOTICE =
        "PREFKEY_HAS_ACCEPTED_PHONE_WARNINGS_NOTICE"
    private const val PREFKEY_HAS_ACCEPTED_PRIVACY_NOTICE = "PREFKEY_HAS_ACCEPTED_PRIVACY_NOTICE"

    private const val PREFKEY_AGREEMENTS_UPDATED_DATE = "PREFKEY_AGREEMENTS_UPDATED_DATE"
    private const val PREFKEY_PHONE_WARNINGS_NOTICE_UPDATED_DATE =
        "PREFKEY_PHONE_WARNINGS_NOTICE_UPDATED_DATE"
    private const val PREFKEY_PRIVACY_NOTICE_UPDATED_DATE = "PREFKEY_PRIVACY_NOTICE_UPDATED_DATE"
    private const val PREFKEY_TERMS_OF_USE_NOTICE_UPDATED_DATE =
        "PREFKEY_TERMS_OF_USE_NOTICE_UPDATED_DATE"
    private const val PREFKEY_HIPAA_NOTICE_UPDATED_DATE =
        "PREFKEY_HIPAA_NOTICE_UPDATED_DATE"

    private const val PREFKEY_HAS_ACCEPTED_TERMS_OF_USE =
        "PREFKEY_HAS_ACCEPTED_TERMS_OF_USE"

    // The last time each agreement was refreshed, in epoch millis.
    var phoneWarningsNoticeUpdatedDate: Long
        get() {
            // A missing value reads as 0.
            preferences.read(
                PREFKEY_PHONE_WARNINGS_NOTICE_UPDATED_DATE,
                Long::class.javaObjectType,
                null
            ).let {
                return it ?: 0L
            }
        }
        set(value) {
            preferences[PREFKEY_PHONE_WARNINGS_NOTICE_UPDATED_DATE] = value
        }

    var privacyNoticeUpdatedDate: Long
        get() {
            preferences.read(
                PREFKEY_PRIVACY_NOTICE_UPDATED_DATE,
                Long::class.javaObjectType,
                null
            ).let {
                return it ?: 0L
            }
        }
        set(value) {
            preferences[PREFKEY_PRIVACY_NOTICE_UPDATED_DATE] = value
        }

    var termsOfUseNoticeUpdatedDate: Long
        get() {
            preferences.read(
                PREFKEY_TERMS_OF_USE_NOTICE_UPDATED_DATE,
                Long::class.javaObjectType,
                null
            ).let {
                return it ?: 0L
            }
        }
        set(value) {
            preferences[PREFKEY_TERMS_OF_USE_NOTICE_UPDATED_DATE] = value
        }

    var hipaaNoticeUpdatedDate: Long
        get() {
            preferences.read(
                PREFKEY_HIPAA_NOTICE_UPDATED_DATE,
                Long::class.javaObjectType,
                null
            ).let {
                return it ?: 0L
            }
        }
        set(value) {
            preferences[PREFKEY_HIPAA_NOTICE_UPDATED_DATE] = value
        }

    /**
     * The same timestamp is copied into agreementsUpdatedDate, so refreshing any single agreement
     * also delays the next 24-hour check.
     */
    fun refreshHipaaNoticeUpdatedDate() {
        hipaaNoticeUpdatedDate = AppClock.currentTimeMillis()
        agreementsUpdatedDate = hipaaNoticeUpdatedDate
    }

    fun refreshPhoneWarningsNoticeUpdatedDate() {
        phoneWarningsNoticeUpdatedDate = AppClock.currentTimeMillis()
        agreementsUpdatedDate = phoneWarningsNoticeUpdatedDate
    }

    fun refreshPrivacyNoticeUpdatedDate() {
        privacyNoticeUpdatedDate = AppClock.currentTimeMillis()
        agreementsUpdatedDate = privacyNoticeUpdatedDate
    }

    fun refreshTermsOfUseNoticeUpdatedDate() {
        termsOfUseNoticeUpdatedDate = AppClock.currentTimeMillis()
        agreementsUpdatedDate = termsOfUseNoticeUpdatedDate
    }

    // If the Agreement's updated date is older than 24hrs,
    // we should cause Update Agreements flow to execute
    fun isAgreementUpdatedOlderThan24Hrs(): Boolean {
        val currentTimeMillis = AppClock.currentTimeMillis()
        // 86,400,000 ms is 24 × 60 × 60 × 1000. The test is strict, so exactly 24 hours gives
        // false; for example, 90,000,000 − 3,000,000 = 87,000,000 gives true, and a stored time in
        // the future gives false.
        return currentTimeMillis - agreementsUpdatedDate > 86400000L
    }

    fun isHipaaEnabled(): Boolean {
        // A String value of "true", in any case, gives true and any other string gives false; a
        // missing or non-String value leaves HIPAA enabled.
        return (appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.EnableHIPAA.toString()) as? String)?.let {
            it.toBoolean()
        } ?: true
    }

    // Clears declined terms of use and privacy notice so they are prompted to the user again.
    fun resetDeclinedAgreements() {
        // Only an explicit false becomes null; true and null stay as they are, and the HIPAA and
        // phone warnings answers are not touched.
        if (hasAcceptedTermsOfUse == false) {
            hasAcceptedTermsOfUse = null
        }

        if (hasAcceptedPrivacyNotice == false) {
            hasAcceptedPrivacyNotice = null
        }
    }

    /**
     * A null status or a null field leaves the related setting unchanged, and any non-zero value
     * counts as consent; for example, hipaa = 0 stores false.
     */
    override fun onResultReady(consentsStatus: UserConsentsStatus?) {
        consentsStatus?.realWorldEvidence?.let {
            consentsService.setRweConsent(it != 0L)
        }
        // HIPAA results are ignored while HIPAA is disabled, but the RWE consent above is applied
        // either way.
        if (isHipaaEnabled()) {
            consentsStatus?.hipaa?.let {
                hasAcceptedHipaa = it != 0L
            }
        }
    }

    /**
     * These return the stored value, so null means no answer is stored.
     */
    fun isPrivacyNoticeAccepted(): Boolean? = hasAcceptedPrivacyNotice

    fun isTermsAccepted(): Boolean? = hasAcceptedTermsOfUse

    /**
     * The system time counts as valid when the phone takes its time from the network.
     */
    fun checkSystemTimeValid(): Boolean =
        DeviceInfo.isAutoTimeEnabled(Bootstrapper.serviceDirectory.application)

    /**
     * Does nothing when HIPAA is disabled, so no answer is stored in that case.
     */
    fun setHipaaAcceptedIfEnabled(accept: Boolean?) {
        if (isHipaaEnabled()) {
            hasAcceptedHipaa = accept
        }
    }

    /**
     * While HIPAA is disabled, reads give true whatever is stored; the setter writes in every
     * case.
     */
    var hasAcceptedHipaa: Boolean?
        get() = if (isHipaaEnabled()) {
            preferences.read(
                PREFKEY_HAS_ACCEPTED_HIPAA,
                Boolean::class.javaObjectType,
                null
            )
        } else {
            true
        }
        set(value) {
            preferences[PREFKEY_HAS_ACCEPTED_HIPAA] = value
        }
    var hasAcceptedPhoneWarnings: Boolean?
        get() = preferences.read(
            PREFKEY_HAS_ACCEPTED_PHONE_WARNINGS_NOTICE,
            Boolean::class.javaObjectType,
            null
        )
        set(value) {
            preferences[PREFKEY_HAS_ACCEPTED_PHONE_WARNINGS_NOTICE] = value
        }
    var hasAcceptedPrivacyNotice: Boolean?
        get() = preferences.read(
            PREFKEY_HAS_ACCEPTED_PRIVACY_NOTICE,
            Boolean::class.javaObjectType,
            null
        )
        set(value) {
            preferences[PREFKEY_HAS_ACCEPTED_PRIVACY_NOTICE] = value
        }

    var hasAcceptedTermsOfUse: Boolean?
        get() = preferences.read(
            PREFKEY_HAS_ACCEPTED_TERMS_OF_USE,
            Boolean::class.javaObjectType,
            null
        )
        set(value) {
            preferences[PREFKEY_HAS_ACCEPTED_TERMS_OF_USE] = value
        }

    // Latest fetched phone warnings info; the update flag is set when a newly updated document is detected
    var phoneWarningsInfo: LabelingService.AgreementInfo? = null
    /**
     * Set to true by checkUpdatedPhoneWarningsNotice when a fetched document is marked updated;
     * nothing here clears it.
     */
    var phoneWarningsUpdate = false

    // This gets populated when a newly updated document is detected
    var privacyNoticeAgreementUpdate = false

    /**
     * Persisted through setAgreementsStage, and read with NavigateCreateAnAccount as the fallback
     * when nothing is stored.
     */
    enum class AgreementsStage {
        NavigateCreateAnAccount,
        NavigateTermsOfUseNotice,
        NavigatePrivacyNotice,
        NavigateResearchNotice,
        NavigateHIPAANotice,
        NavigatePhoneWarningsNotice,
        PopGraph
    }

    suspend fun getHipaaAgreementPath(): String? {
        // A null version skips the cache lookup and yields null.
        return hipaaVersion?.let {
            labelingService.getCachedAgreementPath(
                "hipaa",
                version = it
            )
        }
    }

    /**
     * These type strings match the ones used for fetching, while "hipaa" above is only read from
     * the cache and is never fetched by runCheckAgreements.
     */
    suspend fun getPhoneWarningsAgreementPath(): String? {
        return phoneWarningsVersion?.let {
            labelingService.getCachedAgreementPath(
                "phone_warnings",
                version = it
            )
        }
    }

    suspend fun getPrivacyNoticeAgreementPath(): String? {
        return privacyNoticeVersion?.let {
            labelingService.getCachedAgreementPath(
                "privacy_notice",
                version = it
            )
        }
    }

    suspend fun getTermsOfUseAgreementPath(): String? {
        return termsOfUseVersion?.let {
            labelingService.getCachedAgreementPath(
                "terms_of_use",
                version = it
            )
        }
    }

    // This gets populated when a newly updated document is detected
    var termsOfUseAgreementUpdate = false

    var displayTermsOfUseNotice = false

    var displayPrivacyNotice = false

    var displayHIPAANotice = false

    var displayResearchNotice = false

    var displayResearchLink = false

    /**
     * The default does nothing, so runCheckAgreements can call it safely before any observer has
     * been registered.
     */
    private var documentUpdateObserver: () -> Unit = {}

    /**
     * Only one observer is kept, and each call replaces the previous one.
     */
    fun observeDocumentUpdates(action: () -> Unit) {
        documentUpdateObserver = action
    }
}
