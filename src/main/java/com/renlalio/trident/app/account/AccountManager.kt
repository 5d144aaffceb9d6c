/*
 * Keeps one app-wide record of the user's account session: whether someone is signed in, which
 * account mode they are in, the signed-in profile, and which onboarding tutorials, notices and
 * research-consent choices have been recorded. Flags, modes and the stage go to key-value
 * preferences, while profile fields are stored one string per UserProfileKeys entry; they are read
 * through appConfig and written through AppConfigRepository. Most getters read through a RAM
 * field: they return it if set, otherwise read the store and remember the result, and the setters
 * update both. saveLoginInfo shifts the current account and mode into the "last" slots before
 * installing the new account, and onSignOut clears the token and picks the next mode. Sign-in,
 * notice and onboarding decisions are mostly derived from a non-empty user token, the current
 * versus last account id, and the mode strings.
 */
package com.renlalio.trident.app.account

import android.content.SharedPreferences
import com.renlalio.trident.app.alarms.detection.AppConfigRepository
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.storage.preference.set
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.util.DeviceInfo
import com.google.gson.Gson
import org.joda.time.DateTime

/**
 * As a Kotlin object there is a single instance per process, so every cache field below is shared
 * by all callers.
 */
object AccountManager : AccountSessionStore {
    private var showPhoneWarningsNotice = true
    /**
     * Kept in RAM only and never persisted, so it returns to null after a process restart.
     */
    private var skipCreateAnAccountSelected: Boolean? = null
    private var skipCreateAnAccount: Boolean? = null
    /**
     * Mirrors PREFKEY_CREATE_AN_ACCOUNT; null means it has not been read yet or nothing was
     * stored.
     */
    private var createAnAccountCache: Boolean? = null
    /**
     * Mirrors PREFKEY_ACCOUNTLESS_USER_RWE_STATUS and is filled by getRweStatus and setRweStatus.
     */
    private var createAnAccountResearchNoticeCache: Boolean? = null
    private var accountStageCache: AccountStage? = null
    private var userAccountModeCache: String? = null
    private var lastUserAccountModeCache: String? = null
    private var userAcceptedAgreementsCache: Boolean? = null
    /**
     * Null here means either not loaded yet or no stored token, so getAccountLoginInfo goes back
     * to the config store on every call while there is no login.
     */
    private var accountLoginInfoRamCache: AccountLoginInfo? = null
    /**
     * Holds whatever object was last passed to setLastAccountLoginInfo, but only its accountId is
     * persisted.
     */
    private var lastAccountLoginInfoRamCache: AccountLoginInfo? = null
    /**
     * These three update flags are returned by the isXUpdated getters and read by
     * shouldShowPrivacyNotice and shouldShowTermsOfUse.
     */
    private var isTermsOfUseUpdate: Boolean = false
    private var isPrivacyNoticeUpdate: Boolean = false
    private var isPhoneWarningsNoticeUpdate: Boolean = false
    /**
     * Set from the new account's domain data on sign-in and returned by getSensorData; it is not
     * persisted.
     */
    private var domainDataSignInAccount: DomainData? = null
    /**
     * Snapshot of the previous account's domain data, taken by saveLoginInfo before the account is
     * replaced.
     */
    private var domainDataLastSignInAccount: DomainData? = null
    /**
     * RAM-only consent flags, changed only through setAccountUserHipaaStatus and
     * setAccountUserRweStatus.
     */
    private var accountUserHIPAAStatus: Boolean = false
    private var accountUserRWEStatus: Boolean = false

    private val serviceDirectory =
        ServiceDirectory.INSTANCE
    /**
     * Resolved once, when the object is first initialised.
     */
    private val preferences = serviceDirectory.storageService.preferences

    /**
     * Profile reads go through this appConfig, while profile writes go through AppConfigRepository
     * in saveUserProfileKey.
     */
    private val appConfig = Bootstrapper.appConfig

    /**
     * Each preference key string is identical to its constant's name.
     */
    private const val PREFKEY_ACCOUNT_STAGE =
        "PREFKEY_ACCOUNT_STAGE"
    private const val PREFKEY_CREATE_AN_ACCOUNT =
        "PREFKEY_CREATE_AN_ACCOUNT"
    private const val PREFKEY_LAST_USER_ACCOUNT_MODE =
        "PREFKEY_LAST_USER_ACCOUNT_MODE"
    private const val PREFKEY_USER_ACCOUNT_MODE =
        "PREFKEY_USER_ACCOUNT_MODE"
    private const val PREFKEY_USER_ACCEPTED_AGREEMENTS =
        "PREFKEY_USER_ACCEPTED_AGREEMENTS"

    /**
     * Written by setSessionToken and compared with "registerUser" in isSignInRequired.
     */
    private const val PREFKEY_SIGN_IN_TYPE =
        "PREFKEY_SIGN_IN_TYPE"

    /**
     * There are two parallel sets of tutorial flags, one for signed-in users and one for
     * accountless users; the mark methods choose a set through isAccountReadyForUse.
     */
    private const val PREFKEY_SIGN_IN_USER_COMPLETED_UNITS_OF_MEASURE =
        "PREFKEY_SIGN_IN_USER_COMPLETED_UNITS_OF_MEASURE"
    private const val PREFKEY_SIGN_IN_USER_COMPLETED_GLUCOSE_READING =
        "PREFKEY_SIGN_IN_USER_COMPLETED_GLUCOSE_READING"
    private const val PREFKEY_SIGN_IN_USER_COMPLETED_ALARMS_TUTORIAL =
        "PREFKEY_SIGN_IN_USER_COMPLETED_ALARMS_TUTORIAL"

    private const val PREFKEY_ACCOUNTLESS_USER_COMPLETED_UNITS_OF_MEASURE =
        "PREFKEY_ACCOUNTLESS_USER_COMPLETED_UNITS_OF_MEASURE"
    private const val PREFKEY_ACCOUNTLESS_USER_COMPLETED_GLUCOSE_READING =
        "PREFKEY_ACCOUNTLESS_USER_COMPLETED_GLUCOSE_READING"
    private const val PREFKEY_ACCOUNTLESS_USER_COMPLETED_ALARMS_TUTORIAL =
        "PREFKEY_ACCOUNTLESS_USER_COMPLETED_ALARMS_TUTORIAL"

    private const val PREFKEY_LANDING_SCREEN_GET_STARTED_NOW =
        "PREFKEY_LANDING_SCREEN_GET_STARTED_NOW"

    private const val PREFKEY_CREATE_AN_ACCOUNT_HIPAA_NOTICE =
        "PREFKEY_CREATE_AN_ACCOUNT_HIPAA_NOTICE"
    private const val PREFKEY_CREATE_AN_ACCOUNT_TERMS_OF_USE_NOTICE =
        "PREFKEY_CREATE_AN_ACCOUNT_TERMS_OF_USE_NOTICE"
    private const val PREFKEY_CREATE_AN_ACCOUNT_PRIVACY_NOTICE =
        "PREFKEY_CREATE_AN_ACCOUNT_PRIVACY_NOTICE"
    private const val PREFKEY_CREATE_AN_ACCOUNT_PHONE_WARNINGS_NOTICE =
        "PREFKEY_CREATE_AN_ACCOUNT_PHONE_WARNINGS_NOTICE"
    private const val PREFKEY_SHOW_PHONE_WARNINGS =
        "PREFKEY_SHOW_PHONE_WARNINGS"

    /**
     * Used whenever there is no account login to carry the research consent, for example while
     * still creating an account.
     */
    private const val PREFKEY_ACCOUNTLESS_USER_RWE_STATUS =
        "PREFKEY_ACCOUNTLESS_USER_RWE_STATUS"

    /**
     * Returns only the RAM value, which stays null until setSkipCreateAnAccountSelected is called.
     */
    fun getSkipCreateAnAccountSelected(): Boolean? {
        return skipCreateAnAccountSelected
    }

    /**
     * Derives the research consent as true, false or null. When RWE is not optional the result is
     * true. With a login, consents.realWorldEvidence is used: non-zero gives true, 0 gives false,
     * and a missing value gives null. Without a login and when not creating an account (flag false
     * or null), the stored RWE status is returned. While creating an account, any stored status,
     * true or false, gives true and no stored status gives null. isRweNoticeRequired treats
     * anything other than true as requiring the notice.
     */
    private fun getRweConsentStatus(): Boolean ?{
        var status: Boolean?=true
        if (isRweOptional()) {
            status =  if (hasAccountLogin()) {
                // For example, a profile saved without consents stores "0", which reloads as 0L
                // and yields false here.
                getAccountLoginInfo()?.consents?.realWorldEvidence?.let { it != 0L }
            } else if(getCreateAnAccount() != true){
                getRweStatus()
            }
            else if(getRweStatus() == false || getRweStatus() != null){
                true
            }
            else
                null
        }
        return status
    }

    /**
     * Does nothing when RWE is not optional. With a login, the choice becomes 1 or 0 on the
     * profile (null counts as 0); without one, the raw value, null included, goes to preferences.
     */
    fun setRweConsent(accepted: Boolean?) {
        if (isRweOptional()) {
            if (hasAccountLogin()) {
                setRweConsentValue( if (accepted == true) 1 else 0)
            } else {
                setRweStatus(accepted)
            }
        }
    }

    /**
     * With a login whose last mode was accountless, a "registerUser" sign-in requires signing in
     * only if a last-login account id exists; any other sign-in type requires it unless the last
     * login is absent or is the same account. With a login and some other last mode, signing in is
     * not required for the same account or for "registerUser". Without a login, only accountless
     * mode skips it. For example, current account A, last account B, last mode
     * "accountUser_SignedIn" and type "password" gives true.
     */
    fun isSignInRequired(): Boolean {
        return if (hasAccountLogin()) {
            if(isLastUserAccountless()){
                if(getSignInType() == "registerUser"){
                    hasLastLoginAccountId()
                }
                else{
                    !isLastLoginSameOrNone()
                }
            }
            else if(isSameAccountAsLastLogin() || getSignInType() == "registerUser"){
                false
            } else{
                true
            }
        } else if (isAccountlessMode()) {
            false
        } else{
            true
        }
    }

    fun getSignInType(): String? {
        return preferences.read(PREFKEY_SIGN_IN_TYPE, String::class.java, null)
    }

    /**
     * The account id is hashed only for an account user who has an id; otherwise, including when
     * there is no profile or no id, the hashed device id is used.
     */
    fun updateReceiverId(isAccountUser: Boolean) {
        val account = getAccountLoginInfo()
        val receiverId = account?.accountId?.let {
            if (isAccountUser) {
                DeviceInfo.hashId(it)
            } else {
                DeviceInfo.getHashedDeviceId()
            }
        } ?: DeviceInfo.getHashedDeviceId()
        "Receiver id: $receiverId"
        // The chosen id is handed to AppCore, so it changes each time this is called, for example
        // to the device id on sign-out.
        AppCore.setReceiverID(receiverId)
    }

    /**
     * Replaces only realWorldEvidence on a copy of the existing consents. If the profile has no
     * consents object, consents stays null; if there is no profile, null is passed on to
     * setAccountLoginInfo.
     */
    private fun setRweConsentValue(value: Long) {
        val loginInfo = getAccountLoginInfo()
        loginInfo?.consents = loginInfo?.consents?.copy(
            realWorldEvidence = value
        )
        setAccountLoginInfo(loginInfo)
    }

    /**
     * Each tutorial getter treats a missing preference as not completed.
     */
    fun isSignInAlarmsTutorialCompleted(): Boolean {
        return preferences.read(PREFKEY_SIGN_IN_USER_COMPLETED_ALARMS_TUTORIAL, Boolean::class.java, null) ?: false
    }

    fun setSignInAlarmsTutorialCompleted(isCompleted: Boolean) {
        preferences.set(PREFKEY_SIGN_IN_USER_COMPLETED_ALARMS_TUTORIAL, isCompleted)
    }

    fun isSignInGlucoseReadingCompleted(): Boolean {
        return preferences.read(PREFKEY_SIGN_IN_USER_COMPLETED_GLUCOSE_READING, Boolean::class.java, null) ?: false
    }

    fun setSignInGlucoseReadingCompleted(isCompleted: Boolean) {
        preferences.set(PREFKEY_SIGN_IN_USER_COMPLETED_GLUCOSE_READING, isCompleted)
    }

    fun isSignInUnitsOfMeasureCompleted(): Boolean {
        return preferences.read(PREFKEY_SIGN_IN_USER_COMPLETED_UNITS_OF_MEASURE, Boolean::class.java, null) ?: false
    }

    fun setSignInUnitsOfMeasureCompleted(isCompleted: Boolean) {
        preferences.set(PREFKEY_SIGN_IN_USER_COMPLETED_UNITS_OF_MEASURE, isCompleted)
    }

    fun isAccountlessAlarmsTutorialCompleted(): Boolean {
        return preferences.read(PREFKEY_ACCOUNTLESS_USER_COMPLETED_ALARMS_TUTORIAL, Boolean::class.java, null) ?: false
    }

    fun setAccountlessAlarmsTutorialCompleted(isCompleted: Boolean) {
        preferences.set(PREFKEY_ACCOUNTLESS_USER_COMPLETED_ALARMS_TUTORIAL, isCompleted)
    }

    fun isAccountlessGlucoseReadingCompleted(): Boolean {
        return preferences.read(PREFKEY_ACCOUNTLESS_USER_COMPLETED_GLUCOSE_READING, Boolean::class.java, null) ?: false
    }

    fun setAccountlessGlucoseReadingCompleted(isCompleted: Boolean) {
        preferences.set(PREFKEY_ACCOUNTLESS_USER_COMPLETED_GLUCOSE_READING, isCompleted)
    }

    fun isAccountlessUnitsOfMeasureCompleted(): Boolean {
        return preferences.read(PREFKEY_ACCOUNTLESS_USER_COMPLETED_UNITS_OF_MEASURE, Boolean::class.java, null) ?: false
    }

    fun setAccountlessUnitsOfMeasureCompleted(isCompleted: Boolean) {
        preferences.set(PREFKEY_ACCOUNTLESS_USER_COMPLETED_UNITS_OF_MEASURE, isCompleted)
    }

    /**
     * Only changes RAM state; nothing here is written to preferences.
     */
    fun setSkipCreateAnAccountSelected(skip: Boolean?) {
        skipCreateAnAccountSelected = skip
    }

    fun setSkipCreateAnAccount(skip: Boolean?) {
        skipCreateAnAccount = skip
    }

    /**
     * A stored null is not cached, so preferences are read again on each call until a value
     * exists; the method then returns false.
     */
    fun isUserAcceptedAgreements(): Boolean {
        return userAcceptedAgreementsCache ?: preferences.read(PREFKEY_USER_ACCEPTED_AGREEMENTS, Boolean::class.java, null).also {
            userAcceptedAgreementsCache = it
        } ?: false
    }

    fun setUserAcceptedAgreements(value: Boolean) {
        userAcceptedAgreementsCache = value
        preferences.set(PREFKEY_USER_ACCEPTED_AGREEMENTS, value)
    }

    /**
     * Values set in this object are "accountless", "accountUser_SignedIn" and
     * "accountUser_SignedOut"; null means no mode has been chosen yet.
     */
    fun getUserAccountMode(): String? {
        return userAccountModeCache ?: preferences.read(PREFKEY_USER_ACCOUNT_MODE, String::class.java, null).also {
            userAccountModeCache = it
        }
    }

    /**
     * Only saveLoginInfo writes this, copying the mode that was active before the new sign-in.
     */
    private fun getLastUserAccountMode(): String? {
        return lastUserAccountModeCache ?: preferences.read(PREFKEY_LAST_USER_ACCOUNT_MODE, String::class.java, null).also {
            lastUserAccountModeCache = it
        }
    }

    fun setUserAccountMode(value: String?) {
        userAccountModeCache = value
        preferences.set(PREFKEY_USER_ACCOUNT_MODE, value)
    }

    private fun setLastUserAccountMode(value: String?) {
        lastUserAccountModeCache = value
        preferences.set(PREFKEY_LAST_USER_ACCOUNT_MODE, value)
    }

    fun isAccountlessMode(): Boolean {
        return getUserAccountMode() == "accountless"
    }

    /**
     * The three mark methods file completion under the signed-in set only when a token exists and
     * the agreements are accepted. A user with a token who has not accepted the agreements gets
     * the accountless flag instead.
     */
    fun markUnitsOfMeasureCompleted(){
        if (isAccountReadyForUse()) {
            setSignInUnitsOfMeasureCompleted(true)
        } else {
            setAccountlessUnitsOfMeasureCompleted(true)
        }
    }

    fun markGlucoseReadingCompleted(){
        if (isAccountReadyForUse()) {
            setSignInGlucoseReadingCompleted(true)
        } else {
            setAccountlessGlucoseReadingCompleted(true)
        }
    }

    /**
     * Sets all three signed-in flags directly, without checking isAccountReadyForUse.
     */
    fun markAllSignInTutorialsCompleted() {
        setSignInUnitsOfMeasureCompleted(true)
        setSignInGlucoseReadingCompleted(true)
        setSignInAlarmsTutorialCompleted(true)
    }

    fun markAlarmsTutorialCompleted(){
        if (isAccountReadyForUse()) {
            setSignInAlarmsTutorialCompleted(true)
        } else {
            setAccountlessAlarmsTutorialCompleted(true)
        }
    }

    /**
     * Requires the mode to be exactly "accountless" as well as all three accountless flags, so the
     * flags alone are not enough after the mode changes.
     */
    fun isAccountlessOnboardingComplete(): Boolean {
        return isAccountlessMode()
            && isAccountlessUnitsOfMeasureCompleted()
            && isAccountlessGlucoseReadingCompleted()
            && isAccountlessAlarmsTutorialCompleted()
    }

    fun isSignInOnboardingComplete(): Boolean {
        return isAccountReadyForUse()
            && isSignInUnitsOfMeasureCompleted()
            && isSignInGlucoseReadingCompleted()
            && isSignInAlarmsTutorialCompleted()
    }

    /**
     * A token counts only if it is non-null and non-empty, which is the same test as
     * hasAccountLogin with agreement acceptance added.
     */
    fun isAccountReadyForUse(): Boolean {
        val validAccountToken = !getAccountLoginInfo()?.userToken.isNullOrEmpty()
        return validAccountToken && isUserAcceptedAgreements()
    }

    fun isOnboardingComplete(): Boolean {
        return isSignInOnboardingComplete() || isAccountlessOnboardingComplete()
    }


    /**
     * Only updates a config entry that findByName already returns; for a key with no entry,
     * nothing is written.
     */
    private fun saveUserProfileKey(key: AppConfigConstKeys.UserProfileKeys, value: String) {
        val configRepo = AppConfigRepository
        configRepo.findByName(key.rawValue)
            ?.apply {
                configValue = value
                configRepo.saveAppConfig(this)
            }
    }

    // Loads the stored profile including the user token
    private fun loadAccountLoginInfo(): AccountLoginInfo? {
        // A missing, non-string or empty token means there is no profile, and nothing else is
        // read.
        val userToken = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.UserToken.rawValue) as? String
        if (userToken.isNullOrEmpty()) {
            return null
        }
        val result = AccountLoginInfo().apply {
            this.userToken = userToken
            accountId = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.AccountId.rawValue) as? String
            firstName = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.FirstName.rawValue) as? String
            lastName = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.LastName.rawValue) as? String
            parentFirstName =
                appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.GuardianFirstName.rawValue) as? String
            parentLastName =
                appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.GuardianLastName.rawValue) as? String
            userName = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.UserName.rawValue) as? String
            // Parsed with Joda DateTime and reduced to a date; a value the parser rejects becomes
            // null instead of failing the whole load.
            dateOfBirth =
                    try {
                        (appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.DateOfBirth.rawValue) as? String)
                            ?.let { DateTime(it).toLocalDate() }
                    }
                    catch (ex: IllegalArgumentException){
                        null
                    }
            email = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.Email.rawValue) as? String
            timeZone = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.Timezone.rawValue) as? String
            domainData = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.DomainData.rawValue) as? String
            culture = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.Culture.rawValue) as? String
            // A missing or non-numeric value, such as "", falls back to 0.
            minorRule = (appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.MinorRule.rawValue) as? String)?.toIntOrNull() ?: 0
            // Consents are stored as strings; anything that does not parse as a Long becomes null.
            val rweConsentDate = (appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.RweConsent.rawValue) as? String)?.toLongOrNull()
            val hipaaConsentDate = (appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.HipaaConsent.rawValue) as? String)?.toLongOrNull()
            consents = UserConsentsStatus(
                realWorldEvidence = rweConsentDate,
                hipaa = hipaaConsentDate
            )
        }
        return result
    }
    /**
     * Writes fifteen profile keys; with a null value every text key is written as "" and both
     * consents as "0". An empty token then makes loadAccountLoginInfo return null.
     */
    private fun saveAccountLoginInfo(value: AccountLoginInfo?) {
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.UserToken, value?.userToken.orEmpty())
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.AccountId, value?.accountId.orEmpty())
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.FirstName, value?.firstName.orEmpty())
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.LastName, value?.lastName.orEmpty())
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.GuardianFirstName, value?.parentFirstName.orEmpty())
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.GuardianLastName, value?.parentLastName.orEmpty())
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.UserName, value?.userName.orEmpty())
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.Email, value?.email.orEmpty())
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.DateOfBirth, value?.dateOfBirth?.toString().orEmpty())
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.Culture, value?.culture.orEmpty())
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.Timezone, value?.timeZone.orEmpty())
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.DomainData, value?.domainData.orEmpty())
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.MinorRule, value?.minorRule?.toString().orEmpty())
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.RweConsent, value?.consents?.realWorldEvidence?.toString() ?: "0")
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.HipaaConsent, value?.consents?.hipaa?.toString() ?: "0")
    }

    // Cached profile including the user token
    fun getAccountLoginInfo(): AccountLoginInfo? {
        // Only a non-null result stays cached, so a missing profile is looked up again on the next
        // call.
        return accountLoginInfoRamCache ?: loadAccountLoginInfo().also {
            accountLoginInfoRamCache = it
        }
    }
    /**
     * Persists what getAccountLoginInfo returns after the cache is set. For a non-null value that
     * is the value itself. For null the cache is empty, so the profile is reloaded from config and
     * written back, or every key is written empty when no token is stored.
     */
    fun setAccountLoginInfo(value: AccountLoginInfo?) {
        accountLoginInfoRamCache = value
        saveAccountLoginInfo(getAccountLoginInfo())
    }

    // No userToken
    private fun loadAccountProfile(): AccountProfileInfo? {
        // Gated on a stored token even though the token is not copied into the result.
        val userToken = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.UserToken.rawValue) as? String
        if (userToken.isNullOrEmpty())
            return null

        return AccountProfileInfo().apply {
            this.accountId = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.AccountId.rawValue) as? String
            this.firstName = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.FirstName.rawValue) as? String
            this.lastName = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.LastName.rawValue) as? String
            this.parentFirstName =
                appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.GuardianFirstName.rawValue) as? String
            this.parentLastName =
                appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.GuardianLastName.rawValue) as? String
            this.userName = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.UserName.rawValue) as? String
            this.dateOfBirth =
                try {
                    (appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.DateOfBirth.rawValue) as? String)
                        ?.let { DateTime(it).toLocalDate() }
                }
                catch (ex: IllegalArgumentException){
                    null
                }
            this.email = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.Email.rawValue) as? String
            // Country is read and written only by the profile methods, not by the login-info
            // methods.
            this.country = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.Country.rawValue) as? String
            this.timeZone = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.Timezone.rawValue) as? String
        }
    }
    private fun saveAccountProfile(value: AccountProfileInfo?) {
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.AccountId, value?.accountId.orEmpty())
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.FirstName, value?.firstName.orEmpty())
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.LastName, value?.lastName.orEmpty())
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.GuardianFirstName, value?.parentFirstName.orEmpty())
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.GuardianLastName, value?.parentLastName.orEmpty())
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.UserName, value?.userName.orEmpty())
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.Email, value?.email.orEmpty())
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.Country, value?.country.orEmpty())
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.DateOfBirth, value?.dateOfBirth?.toString().orEmpty())
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.Culture, value?.culture.orEmpty())
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.Timezone, value?.timeZone.orEmpty())
    }
    /**
     * Not cached: it reads the config store on every call, so it reflects writes made by
     * setAccountLoginInfo.
     */
    fun getAccountProfile(): AccountProfileInfo? {
        return loadAccountProfile()
    }
    /**
     * Writes config only and leaves accountLoginInfoRamCache untouched, so getAccountLoginInfo
     * keeps returning the fields it already cached.
     */
    fun setAccountProfile(value: AccountProfileInfo?) {
        saveAccountProfile(value)
    }

    /**
     * Rebuilds only the account id; an empty id, which is what saving a null account writes, reads
     * back as no last login.
     */
    private fun loadLastLoginAccountInfo(): AccountLoginInfo? {
        val accountId = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.LastloginAccountId.rawValue) as? String
        if (accountId.isNullOrEmpty()) {
            return null
        }
        val result = AccountLoginInfo().apply {
            this.accountId = appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserProfileKeys.LastloginAccountId.rawValue) as? String
        }
        return result
    }
    private fun saveLastLoginAccountId(value: AccountLoginInfo?) {
        saveUserProfileKey(AppConfigConstKeys.UserProfileKeys.LastloginAccountId, value?.accountId.orEmpty())
    }

    fun getLastAccountLoginInfo(): AccountLoginInfo? {
        return lastAccountLoginInfoRamCache ?: loadLastLoginAccountInfo().also {
            lastAccountLoginInfoRamCache = it
        }
    }
    /**
     * The RAM cache keeps the full object, but only its accountId survives a restart.
     */
    fun setLastAccountLoginInfo(value: AccountLoginInfo?) {
        lastAccountLoginInfoRamCache = value
        saveLastLoginAccountId(lastAccountLoginInfoRamCache)
    }


    fun getUserEmail(): String {
        // Returns "" rather than null when no email has been stored; onSignOut stores the
        // signed-out user's email here.
        return preferences.read("USER_EMAIL_ID", String::class.java, null) ?: ""
    }

    fun setUserEmail(value: String?) {
        preferences.set("USER_EMAIL_ID", value)
    }

    /**
     * This is a three-state value: null means the user never chose, and getRweConsentStatus treats
     * null like false.
     */
    fun getCreateAnAccount(): Boolean? {
        return createAnAccountCache ?: preferences.read(PREFKEY_CREATE_AN_ACCOUNT, Boolean::class.java, null).also {
            createAnAccountCache = it
        }
    }

    fun setCreateAnAccount(value: Boolean?) {
        createAnAccountCache = value
        preferences.set(PREFKEY_CREATE_AN_ACCOUNT, value)
    }

    fun getGetStartedNow(): Boolean? {
        return preferences.read(PREFKEY_LANDING_SCREEN_GET_STARTED_NOW, Boolean::class.java, null)
    }

    fun setGetStartedNow(value: Boolean?) {
        preferences.set(PREFKEY_LANDING_SCREEN_GET_STARTED_NOW, value)
    }

    /**
     * The notice getters and setters go straight to preferences with no cache; null means nothing
     * was recorded.
     */
    fun getHipaaNotice(): Boolean? {
        return preferences.read(PREFKEY_CREATE_AN_ACCOUNT_HIPAA_NOTICE, Boolean::class.java, null)
    }

    fun setHipaaNotice(value: Boolean?) {
        preferences.set(PREFKEY_CREATE_AN_ACCOUNT_HIPAA_NOTICE, value)
    }

    fun getTermsOfUseNotice(): Boolean? {
        return preferences.read(PREFKEY_CREATE_AN_ACCOUNT_TERMS_OF_USE_NOTICE, Boolean::class.java, null)
    }

    fun setTermsOfUseNotice(value: Boolean?) {
        preferences.set(PREFKEY_CREATE_AN_ACCOUNT_TERMS_OF_USE_NOTICE, value)
    }

    fun getPrivacyNotice(): Boolean? {
        return preferences.read(PREFKEY_CREATE_AN_ACCOUNT_PRIVACY_NOTICE, Boolean::class.java, null)
    }

    fun setPrivacyNotice(value: Boolean?) {
        preferences.set(PREFKEY_CREATE_AN_ACCOUNT_PRIVACY_NOTICE, value)
    }

    fun getPhoneWarningsNotice(): Boolean? {
        return preferences.read(PREFKEY_CREATE_AN_ACCOUNT_PHONE_WARNINGS_NOTICE, Boolean::class.java, null)
    }

    fun setPhoneWarningsNotice(value: Boolean?) {
        preferences.set(PREFKEY_CREATE_AN_ACCOUNT_PHONE_WARNINGS_NOTICE, value)
    }

    /**
     * Returns null whenever RWE is not optional, even if a value is stored.
     */
    fun getRweStatus(): Boolean? {
        return if(isRweOptional()) {
            createAnAccountResearchNoticeCache
                ?: preferences.read(PREFKEY_ACCOUNTLESS_USER_RWE_STATUS,Boolean::class.java, null)
                    .also {
                        createAnAccountResearchNoticeCache = it
                    }
        } else {
            null
        }
    }

    /**
     * Writes even when RWE is not optional, but getRweStatus hides the value until it becomes
     * optional.
     */
    fun setRweStatus(value: Boolean?) {
        preferences.set(PREFKEY_ACCOUNTLESS_USER_RWE_STATUS, value)
        createAnAccountResearchNoticeCache = value
    }

    /**
     * Puts the RWE status in the first slot and the HIPAA notice in the second. The RWE slot is
     * filled whenever RWE is optional, and the HIPAA slot whenever the agreements manager reports
     * valid system time. For example, optional RWE with invalid time gives (RWE status, null), and
     * neither condition gives (null, null).
     */
    fun getNoticeStatus(): UserConsentsLogin {
      return  if(Bootstrapper.agreementsManager.checkSystemTimeValid() && !isRweOptional()){
            UserConsentsLogin(null,getHipaaNotice())
        } else  if(isRweOptional() && !Bootstrapper.agreementsManager.checkSystemTimeValid()){
            UserConsentsLogin(getRweStatus(),null)
        } else if(isRweOptional() && Bootstrapper.agreementsManager.checkSystemTimeValid()){
            UserConsentsLogin(getRweStatus(),getHipaaNotice())
        }
        else{
            UserConsentsLogin(null,null)
        }
    }

    fun isSignInOptional(): Boolean {
        // A missing config value becomes "null" through toString and so reads as false; only a
        // case-insensitive "true" gives true.
        return appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.SignInOptional.toString()).toString().toBoolean()
    }

    fun isSameAccountAsLastLogin(): Boolean {
        val account = getAccountLoginInfo()
        // Two null ids compare equal, so having neither a current nor a last account counts as the
        // same account.
        return (account?.accountId == getLastAccountLoginInfo()?.accountId)
    }

    fun isLastLoginSameOrNone(): Boolean =
        getLastAccountLoginInfo() == null ||
        isSameAccountAsLastLogin()

    fun isSignInOptionalForUser(): Boolean {
        return isAccountReadyForUse() && isSignInOptional()
    }

    fun shouldShowPrivacyNotice(): Boolean {
        val agreementManager = Bootstrapper.agreementsManager
        val privacyNoticeAccepted = agreementManager.isPrivacyNoticeAccepted()
        // Because && binds tighter than ||, a logged-in user sees the notice when it is not
        // accepted or has been updated. Without a login the notice shows unless getPrivacyNotice
        // is exactly true.
        return hasAccountLogin() && (privacyNoticeAccepted != true || isPrivacyNoticeUpdate) || (!hasAccountLogin() && getPrivacyNotice() != true)
    }

    fun shouldShowTermsOfUse(): Boolean {
        val termsAccepted = Bootstrapper.agreementsManager.isTermsAccepted()
        // Without a login this is always true. With a login, the terms must be unaccepted or
        // updated, and the last user must not have been accountless, unless the last login was a
        // different account. For example, an accountless user signing in for the first time is not
        // shown the terms.
        return hasAccountLogin() && (termsAccepted != true || isTermsOfUseUpdate)
            && (!isLastUserAccountless() || !isLastLoginSameOrNone()) || (!hasAccountLogin())
    }

    fun isAlarmsEnabled() : Boolean{
        return appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.EnableAlarms.toString()).toString().toBoolean()
    }

    fun isNonActionableIconEnabled() : Boolean{
        return appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.EnableNonActionableIcon.toString()).toString().toBoolean()
    }

    fun isLastUserAccountless() : Boolean {
        return getLastUserAccountMode() == "accountless"
    }

    fun isSymptomsDoNotMatch(): Boolean {
        return appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.SymptomsDoNotMatch.toString()).toString().toBoolean()
    }

    /**
     * A false "LAST_USER_ACCOUNT_ID" flag in the shared preferences turns this check off; the flag
     * defaults to true.
     */
    fun hasAccountChanged(): Boolean {
        val receiverId = true
        val appPreference: SharedPreferences = Bootstrapper.sharedPreferences
        val lastAccountId = appPreference.getBoolean("LAST_USER_ACCOUNT_ID",true)
        // Both a current and a last account are needed; otherwise no change is reported.
        if (getLastAccountLoginInfo() == null || getAccountLoginInfo() == null || !lastAccountId) {
            return false
        }
        else if (getLastAccountLoginInfo()?.accountId != getAccountLoginInfo()?.accountId) {
            // Reports a change only when both ids exist as accounts and differ, for example last
            // account A and current account B.
            return receiverId
        }
        return false
    }

    fun isPhoneWarningsNoticeUpdated() : Boolean {
        return isPhoneWarningsNoticeUpdate
    }

    fun isVitaminCWarningFirstStart(): Boolean {
        return appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.VitaminCWarningFirstStart.toString()).toString().toBoolean()
    }

    fun hasLastLoginAccountId() : Boolean {
        return getLastAccountLoginInfo()?.accountId != null
    }

    fun isPrivacyNoticeUpdated() : Boolean {
        return isPrivacyNoticeUpdate
    }

    fun isSafetyInformationEnabled() : Boolean{
        return appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.EnableSafetyInformation.toString()).toString().toBoolean()
    }

    fun setDomainDataSignInAccount(domainDataSignInAccount: DomainData?) {
        this.domainDataSignInAccount = domainDataSignInAccount
    }

    fun isRweNoticeRequired(): Boolean {
        return getRweConsentStatus() != true
    }

    fun isTermsOfUseUpdated(): Boolean {
        return isTermsOfUseUpdate
    }

    fun isRweOptional() : Boolean {
        // Unlike the other settings, this reads the key by enum name and requires a String value;
        // a value of any other type counts as false.
        return (appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.RWEOptional.name) as? String)?.toBoolean() == true
    }

    fun isVitaminCWarningActivated(): Boolean {
        return appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.VitaminCWarningActivation.toString()).toString().toBoolean()
    }

    fun isAccountUserHipaaStatus(): Boolean {
        return accountUserHIPAAStatus
    }

    fun isAccountUserRweStatus(): Boolean {
        return accountUserRWEStatus
    }

    fun getAccountStage(): AccountStage {
        // Falls back to NavigateSignIn when no stage is stored; that fallback is not cached.
        return accountStageCache ?: preferences.read(PREFKEY_ACCOUNT_STAGE, AccountStage::class.java, null).also {
            accountStageCache = it
        } ?: AccountStage.NavigateSignIn
    }

    fun setAccountStage(value: AccountStage) {
        accountStageCache = value
        preferences.set(PREFKEY_ACCOUNT_STAGE, value)
    }

    fun hasAccountLogin(): Boolean {
        val validAccountToken = !getAccountLoginInfo()?.userToken.isNullOrEmpty()
        return validAccountToken
    }

    override fun setSessionToken(value: String?) {
        // Set the SignIn Type here
        preferences.set(PREFKEY_SIGN_IN_TYPE, value)
    }

    fun setUserToken(value: String?) {
        // Clears or replaces the token on the cached object itself, then persists it; with no
        // profile, null is passed and setAccountLoginInfo reloads from config.
        val updatedCopy = getAccountLoginInfo()?.apply { userToken = value }
        setAccountLoginInfo(updatedCopy)
    }

    // A signed-in account's domain data carries a 9-character key
    override fun isSignedIn(): Boolean {
        var hashKey: String? = null
        // Gson returns null for a null domainData string, so no profile yields false; malformed
        // JSON is not caught here.
        val accountData = Gson().fromJson(getAccountLoginInfo()?.domainData, DomainData::class.java)
        if(accountData?.activeSensor != null) {
            hashKey = accountData.activeSensor
        }
        return hashKey != null && hashKey.length == 9
    }

    override fun getSensorData(): DomainData?{
        return domainDataSignInAccount
    }

    /**
     * The order of these steps matters. First the current domain data is saved and the old token
     * cleared. Then the still-cached old account becomes the last account, and only after that is
     * it overwritten. For example, with A signed in and B signing in, last becomes A and current
     * becomes B. With no prior account, the last-login id is saved as "".
     */
    override fun saveLoginInfo(accountLoginInfo: AccountLoginInfo) {
        domainDataLastSignInAccount = DomainData(getAccountLoginInfo()?.domainData)  // Backup existing domainData
        setUserToken(null)
        setLastAccountLoginInfo(getAccountLoginInfo())
        setAccountLoginInfo(accountLoginInfo)
        // The mode must be copied into the last mode before it is replaced, or
        // isLastUserAccountless would see the new signed-in mode.
        setLastUserAccountMode(getUserAccountMode())
        setUserAccountMode("accountUser_SignedIn")
        setDomainDataSignInAccount(DomainData(accountLoginInfo.domainData))
    }

    fun onSignOut() {
        // Switches the receiver id to the hashed device id before the token is cleared.
        updateReceiverId(false)
        val loginInfo = getAccountLoginInfo()
        setUserEmail(loginInfo?.email)
        // After this, hasAccountLogin is false, because the cached profile keeps its fields but no
        // longer has a token.
        setUserToken(null)
        if (isSignInOptional()) {
            if (isLastUserAccountless()) {
                setUserAccountMode("accountless")
                // Marking all three accountless tutorials makes isAccountlessOnboardingComplete
                // true straight away for a returning accountless user.
                setAccountlessUnitsOfMeasureCompleted(true)
                setAccountlessGlucoseReadingCompleted(true)
                setAccountlessAlarmsTutorialCompleted(true)
            }
            else {
                setUserAccountMode("accountUser_SignedOut")
            }
        }
        else {
            setUserAccountMode("accountUser_SignedOut")
        }
    }

    fun setAccountUserHipaaStatus(value: Boolean) {
        accountUserHIPAAStatus = value
    }

    fun setAccountUserRweStatus(value: Boolean) {
        // Without a login the argument is not stored; the getRweStatus call only fills the RWE
        // cache from preferences.
        if(hasAccountLogin()) {
            accountUserRWEStatus = value
        } else {
            getRweStatus()
        }
    }

    /**
     * Persisted through setAccountStage; getAccountStage returns NavigateSignIn when nothing is
     * stored.
     */
    enum class AccountStage {
        NavigateAdultRegistration,
        NavigateChildRegistration,
        NavigateCompatibleSensor,
        NavigateOSCompatibilityGetStarted,
        NavigateOSCompatibilitySignIn,
        NavigateCountryConfirmation,
        NavigateCreateNewAccount,
        NavigateSignIn,
        PopGraph

    }}
