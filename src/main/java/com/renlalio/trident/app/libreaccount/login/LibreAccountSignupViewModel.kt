/*
 * Drives the Libre account sign-up screens. It stores a name-and-birthdate form, sends the user
 * down an adult or minor branch, and merges that form with the branch's form into a
 * FullRegistrationForm for AccountSignupHandler. Each Loading, Success or Error result becomes an
 * event on LiveData streams that the screens observe. Navigation works by writing stage values
 * into shared singletons (StartUpNavigator, AgreementsManager, TridentMainActivityManager and the
 * account manager from Bootstrapper), and other code reacts to those stages.
 * submitNameAndBirthdate must run before either create method, because both read the lateinit form
 * it stores. After a successful signup, processNextDestination picks the agreements, tutorial or
 * sensor-results route.
 */
package com.renlalio.trident.app.libreaccount.login

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.alarms.detection.DataPurger
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.alarms.ErrorType
import com.renlalio.trident.app.events2.LoggedEvent
import com.renlalio.trident.app.agreements.AgreementsManager
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.account.AccountManager.AccountStage
import com.renlalio.trident.app.account.AccountSignupHandler
import com.renlalio.trident.app.account.AccountSignupHandler.SignupResult
import com.renlalio.trident.app.account.MinorAccountHandler
import com.renlalio.trident.app.profile.form.AdultRegistrationForm
import com.renlalio.trident.app.profile.form.ChildRegistrationForm
import com.renlalio.trident.app.profile.form.FullRegistrationForm
import com.renlalio.trident.app.profile.form.NameAndBirthdateForm
import com.renlalio.trident.app.nutrition.settings.NutritionSettings
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.util.DeviceInfo
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

class LibreAccountSignupViewModel : ViewModel() {

    /**
     * Shared service registry. It is passed to both signup handlers and supplies the Application
     * used to load error strings.
     */
    private val serviceDirectory = ServiceDirectory.INSTANCE

    /**
     * Read from Bootstrapper on first use rather than at construction, so Bootstrapper only needs
     * to hold the manager by the time a method here first touches it.
     */
    private val libreAccountManager by lazy {
        Bootstrapper.libreAccountManager
    }

    /**
     * These fields refer to objects, not fresh instances, so every stage or flag written through
     * them is visible app-wide.
     */
    private val settingsManager = NutritionSettings
    private val agreementsManager = AgreementsManager

    /**
     * Carries the country-confirmation screen's events: showing the current country and the
     * navigation targets chosen by the methods below.
     */
    private val confirmCountryLiveEvent = LiveEvent<CountryConfirmationEvent>()

    /**
     * Set only by submitNameAndBirthdate. createAdultAccount and createMinorAccount read it, and
     * reading it before that call throws UninitializedPropertyAccessException.
     */
    private lateinit var nameAndBirthdateForm: NameAndBirthdateForm

    /**
     * Built eagerly; its register flow drives both account-creation methods.
     */
    private val registrationHandler = AccountSignupHandler(serviceDirectory)

    /**
     * Created only when checkIfUserIsMinor first runs.
     */
    private val minorAccountHandler: MinorAccountHandler by lazy {
        MinorAccountHandler(serviceDirectory)
    }

    /**
     * Private event sources. The getters below expose each one only as LiveData, so observers can
     * read but not emit.
     */
    private val createNewAccountLiveEvent = LiveEvent<CreateAccountState>()
    private val adultRegistrationEvent = LiveEvent<AdultRegistrationEvent>()
    private val minorRegistrationEvent = LiveEvent<MinorRegistrationEvent>()
    private val isMinorEvent = LiveEvent<IsMinorState>()

    private val startUpManager = StartUpNavigator
    private val tridentMainActivityManager = TridentMainActivityManager

    /**
     * Uses setValue, so it must run on the main thread. It is reached from handleNavigationResult
     * when the account stage is NavigateCountryConfirmation.
     */
    private fun showCurrentCountry() {
        val currentUserCountry = settingsManager.formattedLabel
        confirmCountryLiveEvent.setValue(CountryConfirmationEvent.ShowCountry(currentUserCountry))
    }

    private fun navigateToCountryConfirmation() {
        libreAccountManager.setAccountStage(AccountStage.NavigateCountryConfirmation)
    }

    /**
     * Runs after a successful signup. It clears the create-account and pending-update flags,
     * copies each notice acceptance held by the account manager into AgreementsManager, and marks
     * the agreements as accepted.
     */
    private fun registerUser() {
        libreAccountManager.setCreateAnAccount(false)
        agreementsManager.termsOfUseAgreementUpdate = false
        // The privacy-notice update flag is cleared only when the previous user had an account.
        // After an accountless user it stays as it was.
        if (!libreAccountManager.isLastUserAccountless()) {
            agreementsManager.privacyNoticeAgreementUpdate = false
        }
        // Re-stores the current RWE status as the consent value, so both settings agree.
        libreAccountManager.setRweConsent(libreAccountManager.getRweStatus())
        agreementsManager.setHipaaAcceptedIfEnabled(libreAccountManager.getHipaaNotice())
        agreementsManager.hasAcceptedTermsOfUse = libreAccountManager.getTermsOfUseNotice()
        agreementsManager.hasAcceptedPrivacyNotice = libreAccountManager.getPrivacyNotice()
        agreementsManager.phoneWarningsUpdate = false
        libreAccountManager.setUserAcceptedAgreements(true)
        libreAccountManager.updateReceiverId(true)
        // Stores a fixed literal as the session token, not a server token.
        libreAccountManager.setSessionToken("registerUser")
    }

    /**
     * Sets the three sign-in completion flags (units of measure, glucose reading, alarms tutorial)
     * together. false makes the tutorial run again, and true skips it.
     */
    private fun setRegistrationFlags(isCompleted: Boolean) {
        libreAccountManager.setSignInUnitsOfMeasureCompleted(isCompleted)
        libreAccountManager.setSignInGlucoseReadingCompleted(isCompleted)
        libreAccountManager.setSignInAlarmsTutorialCompleted(isCompleted)
    }

    /**
     * Screens observe these to react to minor checks, registration progress and country
     * confirmation.
     */
    fun getCreateNewAccountEvent(): LiveData<CreateAccountState> {
        return createNewAccountLiveEvent
    }

    fun getIsMinorEvent(): LiveData<IsMinorState> {
        return isMinorEvent
    }

    fun getMinorRegistrationEvent(): LiveData<MinorRegistrationEvent> {
        return minorRegistrationEvent
    }

    fun getAdultRegistrationEvent(): LiveData<AdultRegistrationEvent> {
        return adultRegistrationEvent
    }

    fun getConfirmCountryLiveEvent(): LiveData<CountryConfirmationEvent> {
        return confirmCountryLiveEvent
    }

    /**
     * postValue lets this be called from any thread. It emits the narrower MinorRegistrationReset,
     * unlike the MinorAllReset sent by resetRegistrationEvents.
     */
    fun  resetMinorRegistration() {
        minorRegistrationEvent.postValue(MinorRegistrationEvent.MinorRegistrationReset)
    }

    fun navigateToChildRegistration() {
        libreAccountManager.setAccountStage(AccountStage.NavigateChildRegistration)
    }

    /**
     * Signs the account out first, then tells both adult and minor observers to reset their
     * screens.
     */
    fun resetRegistrationEvents() {
        AccountManager.onSignOut()
        adultRegistrationEvent.postValue(AdultRegistrationEvent.AdultRegistrationReset)
        minorRegistrationEvent.postValue(MinorRegistrationEvent.MinorAllReset)
    }

    /**
     * Stops the running sensor and clears stored tables before notifying both registration
     * streams. postValue keeps it callable off the main thread.
     */
    fun endSensorSession() {
        Bootstrapper.appCore.terminateSensor()
        DataPurger.clearTables()
        adultRegistrationEvent.postValue(AdultRegistrationEvent.AdultSensorTerminated)
        minorRegistrationEvent.postValue(MinorRegistrationEvent.MinorSensorTerminated)
    }

    /**
     * Chooses where to go after registration and sends the result on the adult or minor stream,
     * depending on adultRegistration.
     */
    fun processNextDestination(adultRegistration: Boolean) {
        viewModelScope.launch {
            // The work runs on IO, so every emission inside uses postValue; setValue would throw
            // off the main thread.
            withContext(Dispatchers.IO) {
                // When sign-in is still required, the flow returns to the phone-warnings
                // agreement, pops the account graph and resets the tutorial flags. The adult
                // branch completes its flow, and the minor branch goes to sign-in.
                if (libreAccountManager.isSignInRequired()) {
                    startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.NavigateAgreements)
                    agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePhoneWarningsNotice)
                    libreAccountManager.setAccountStage(AccountManager.AccountStage.PopGraph)
                    setRegistrationFlags(false)
                    if (adultRegistration) {
                        adultRegistrationEvent.postValue(AdultRegistrationEvent.AdultCompleteFlow)
                    } else {
                        minorRegistrationEvent.postValue(MinorRegistrationEvent.MinorNavigateSignIn)
                    }
                } else {
                    tridentMainActivityManager.tridentMainActivityStage =
                        TridentMainActivityManager.TridentMainActivityStage.NavigateHome
                    libreAccountManager.setAccountStage(AccountManager.AccountStage.PopGraph)
                    // Example: if the last user was accountless and no last login account id
                    // exists, this is false, so the user goes to sensor results with the flags set
                    // true. Any user who was not accountless counts as a new session and sees the
                    // tutorial.
                    val isNewUserSession =
                        if (libreAccountManager.isLastUserAccountless()) {
                            libreAccountManager.hasLastLoginAccountId()
                        } else {
                            true
                        }
                    // The adult and minor branches set the same stages and flags and differ only
                    // in which stream they post to.
                    if (adultRegistration) {
                        if (isNewUserSession) {
                            startUpManager.setStartUpStage(
                                StartUpNavigator.StartUpStage.NavigateTutorialUnitOfMeasure
                            )
                            setRegistrationFlags(false)
                            adultRegistrationEvent.postValue(AdultRegistrationEvent.AdultNavigateTutorial)
                        } else {
                            startUpManager.setStartUpStage(
                                StartUpNavigator.StartUpStage.NavigateSensorResults
                            )
                            setRegistrationFlags(true)
                            adultRegistrationEvent.postValue(AdultRegistrationEvent.AdultNavigateSensorResults)
                        }
                    } else {
                        if (isNewUserSession) {
                            startUpManager.setStartUpStage(
                                StartUpNavigator.StartUpStage.NavigateTutorialUnitOfMeasure
                            )
                            setRegistrationFlags(false)
                            minorRegistrationEvent.postValue(MinorRegistrationEvent.MinorNavigateTutorial)
                        } else {
                            startUpManager.setStartUpStage(
                                StartUpNavigator.StartUpStage.NavigateSensorResults
                            )
                            setRegistrationFlags(true)
                            minorRegistrationEvent.postValue(MinorRegistrationEvent.MinorNavigateSensorResults)
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards the value to updateReceiverId unchanged. registerUser also calls it with true.
     */
    fun setPendingNavigation(value: Boolean) {
        libreAccountManager.updateReceiverId(value)
    }

    /**
     * setValue: main thread only.
     */
    fun postAdultRegistrationStart() {
        adultRegistrationEvent.setValue(AdultRegistrationEvent.AdultRegistrationStart)
    }

    /**
     * Wraps a numeric reason as an AppException LoggedEvent. The same code serves as both its
     * string id and its int value, and the event goes out on the global EventBus.
     */
    private fun postAppError(errReason: Int) {
        val loggedEvent =
            LoggedEvent(
                errReason.toString(), errReason,
                ErrorType.AppException.rawValue, true
            )
        EventBus.getInstance().sendEvent(loggedEvent)
    }

    fun navigateToAdultRegistration() {
        libreAccountManager.setAccountStage(AccountStage.NavigateAdultRegistration)
    }

    /**
     * With get-started-now equal to true, the flow goes to the landing screen. Any other value
     * moves startup to the account flow at sign-in.
     */
    fun checkCountryStatusAndNavigate() {
        if (libreAccountManager.getGetStartedNow() == true) {
            startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.LandingScreen)
            confirmCountryLiveEvent.setValue(CountryConfirmationEvent.NavigateToLanding)
        } else {
            startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.NavigateAccount)
            libreAccountManager.setAccountStage(AccountStage.NavigateSignIn)
            confirmCountryLiveEvent.setValue(CountryConfirmationEvent.NavigateToSignIn)
        }
    }

    /**
     * Sets the stages on IO, pops the account graph, opens the terms-of-use notice, then posts
     * NavigateToTerms for the country screen.
     */
    fun onConfirmCountryClick() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.NavigateAgreements)
                libreAccountManager.setAccountStage(AccountStage.PopGraph)
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateTermsOfUseNotice)
                confirmCountryLiveEvent.postValue(CountryConfirmationEvent.NavigateToTerms)
            }
        }
    }

    // Requests - activity/fragment -> viewModel -> repo -----------------------------------

    fun createAdultAccount(adultRegistrationForm: AdultRegistrationForm) {
        // Depends on submitNameAndBirthdate having stored nameAndBirthdateForm.
        val firstName = nameAndBirthdateForm.firstname
        val lastName = nameAndBirthdateForm.lastname
        val password = adultRegistrationForm.password
        val email = adultRegistrationForm.email
        val birthDate = nameAndBirthdateForm.birthDate
        // Takes the country from the device, not from anything the user entered.
        val countryId = DeviceInfo.getCountryCode()
        val contactOptIn = adultRegistrationForm.contactOptIn

        // Adult accounts carry no parent names; createMinorAccount fills them.
        val form = FullRegistrationForm(
            firstName = firstName,
            lastName = lastName,
            parentFirstName = null,
            parentLastName = null,
            password = password,
            email = email,
            dateOfBirth = birthDate,
            countryCode = countryId,
            contactOptIn = contactOptIn
        )
        // flowOn(IO) moves only the upstream register work. onEach and catch run in
        // viewModelScope's main dispatcher, which is why setValue is allowed below.
        registrationHandler.register(form)
            .flowOn(Dispatchers.IO)
            .onEach { result ->
                when (result) {
                    // Emitted while the request runs, so the screen can show progress.
                    SignupResult.Loading -> {
                        adultRegistrationEvent.setValue(AdultRegistrationEvent.AdultRegistrationInProgress)
                    }
                    is SignupResult.Success -> {
                        // On success it logs the account-creation analytics event, marks the
                        // analytics flow type as a new user, copies agreement state via
                        // registerUser, and then signals success.
                        val analyticsBundle = Bundle()
                        analyticsBundle.putString("account_creation_success", "success")
                        ServiceDirectory.INSTANCE.analyticsManager.event(
                            AnalyticsKeys.MissingLink.AccountCreation.key,
                            analyticsBundle
                        )
                        val sharedPrefs = DeviceInfo.PrefsHolder()
                        sharedPrefs.sharedPrefs.edit().putString(
                            "analyticsFlowType",
                            "newUser"
                        ).apply()
                        // registerUser finishes before observers learn of success, so any stage
                        // they read afterwards is already updated.
                        registerUser()
                        adultRegistrationEvent.setValue(AdultRegistrationEvent.AdultRegistrationSucceeded)
                    }
                    is SignupResult.Error -> {
                        // Status 12 and 13 show local string resources and post app errors 1430
                        // and 1431. Status 411 posts 1405 and shows the server's message. Any
                        // other code logs other_error and shows the server message without an app
                        // error.
                        when (result.statusCode) {

                            12 -> {
                                val analyticsBundle = Bundle()
                                // Both 12 and 13 are recorded in account-creation analytics as
                                // existing.
                                analyticsBundle.putString("account_creation_success", "existing")
                                ServiceDirectory.INSTANCE.analyticsManager.event(
                                    AnalyticsKeys.MissingLink.AccountCreation.key,
                                    analyticsBundle
                                )
                                postAppError(1430)
                                val analyticsBundle2 = Bundle()
                                analyticsBundle2.putString(
                                    "app_error_reason",
                                    "ns_duplicate_user"
                                )
                                ServiceDirectory.INSTANCE.analyticsManager.logEvent(
                                    "app_error ",
                                    analyticsBundle2
                                )
                                adultRegistrationEvent.setValue(
                                    AdultRegistrationEvent.AdultRegistrationError(
                                        serviceDirectory.application.getString(R.string.accountAlreadyRegisteredErrorMessage),
                                        result.statusCode
                                    )
                                )

                            }

                            13 -> {
                                val analyticsBundle = Bundle()
                                analyticsBundle.putString("account_creation_success", "existing")
                                ServiceDirectory.INSTANCE.analyticsManager.event(
                                    AnalyticsKeys.MissingLink.AccountCreation.key,
                                    analyticsBundle
                                )
                                postAppError(1431)
                                val analyticsBundle2 = Bundle()
                                analyticsBundle2.putString(
                                    "app_error_reason",
                                    "ns_duplicate_professional_account"
                                )
                                ServiceDirectory.INSTANCE.analyticsManager.logEvent(
                                    "app_error ",
                                    analyticsBundle2
                                )
                                adultRegistrationEvent.setValue(
                                    AdultRegistrationEvent.AdultRegistrationError(
                                        serviceDirectory.application.getString(R.string.professionalAccountAlreadyRegisteredErrorMessage),
                                        result.statusCode
                                    )
                                )
                            }
                            // The only mapped case that passes result.errorMessage to the screen.
                            411 -> {
                                val analyticsBundle = Bundle()
                                analyticsBundle.putString("account_creation_success", "password_requirements_error")
                                ServiceDirectory.INSTANCE.analyticsManager.event(
                                    AnalyticsKeys.MissingLink.AccountCreation.key,
                                    analyticsBundle
                                )
                                postAppError(1405)
                                val analyticsBundle2 = Bundle()
                                analyticsBundle2.putString(
                                    "app_error_reason",
                                    "ns_invalid_registration"
                                )
                                ServiceDirectory.INSTANCE.analyticsManager.logEvent(
                                    "app_error ",
                                    analyticsBundle2
                                )
                                adultRegistrationEvent.setValue(
                                    AdultRegistrationEvent.AdultRegistrationError(
                                        result.errorMessage,
                                        result.statusCode
                                    )
                                )
                            }
                            else -> {
                                // This fallback logs analytics only; no app error or error-reason
                                // event is sent.
                                val analyticsBundle = Bundle()
                                analyticsBundle.putString("account_creation_success", "other_error")
                                ServiceDirectory.INSTANCE.analyticsManager.event(
                                    AnalyticsKeys.MissingLink.AccountCreation.key,
                                    analyticsBundle)
                                adultRegistrationEvent.setValue(
                                    AdultRegistrationEvent.AdultRegistrationError(
                                        result.errorMessage,
                                        result.statusCode
                                    )
                                )
                            }
                        }
                    }
                }
            }.onCompletion {

            }.catch {
                // Catches exceptions thrown upstream or inside onEach. It reports them as an error
                // with status -1 and an empty string when the exception has no message.
                adultRegistrationEvent.setValue(
                    AdultRegistrationEvent.AdultRegistrationError(it.message.orEmpty(), -1)
                )
            }.launchIn(viewModelScope)
    }

    /**
     * Same steps as createAdultAccount, but the form carries the parent's names and results go to
     * minorRegistrationEvent.
     */
    fun createMinorAccount(childRegistrationForm: ChildRegistrationForm) {
        val firstName = nameAndBirthdateForm.firstname
        val lastName = nameAndBirthdateForm.lastname
        val parentFirstName = childRegistrationForm.parentFirstName
        val parentLastName = childRegistrationForm.parentLastName
        val password = childRegistrationForm.password
        val email = childRegistrationForm.email
        val birthDate = nameAndBirthdateForm.birthDate
        val countryId = DeviceInfo.getCountryCode()
        val contactOptIn = childRegistrationForm.contactOptIn

        val form = FullRegistrationForm(
            firstName = firstName,
            lastName = lastName,
            parentFirstName = parentFirstName,
            parentLastName = parentLastName,
            password = password,
            email = email,
            dateOfBirth = birthDate,
            countryCode = countryId,
            contactOptIn = contactOptIn
        )
        registrationHandler.register(form)
            .flowOn(Dispatchers.IO)
            .onEach { result ->
                when (result) {
                    // Posted while the request is running.
                    SignupResult.Loading ->
                        minorRegistrationEvent.setValue(MinorRegistrationEvent.MinorRegistrationInProgress)
                    is SignupResult.Success -> {
                        val analyticsBundle = Bundle()
                        analyticsBundle.putString("account_creation_success", "success")
                        ServiceDirectory.INSTANCE.analyticsManager.event(
                            AnalyticsKeys.MissingLink.AccountCreation.key,
                            analyticsBundle)
                        // Here success is posted before the analytics flow type is written, the
                        // reverse of the adult order.
                        registerUser()
                        minorRegistrationEvent.setValue(MinorRegistrationEvent.MinorRegistrationSucceeded)
                        val sharedPrefs = DeviceInfo.PrefsHolder()
                        sharedPrefs.sharedPrefs.edit().putString(
                            "analyticsFlowType",
                            "newUser"
                        ).apply()
                    }
                    is SignupResult.Error -> {
                        when (result.statusCode) {
                            // The minor branch logs only the error reason for 12 and 13. It sends
                            // no account-creation analytics and no app error event.
                            12 -> {
                                val analyticsBundle = Bundle()
                                analyticsBundle.putString("app_error_reason", "ns_duplicate_user")
                                ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ",analyticsBundle)

                                minorRegistrationEvent.setValue(
                                    MinorRegistrationEvent.MinorRegistrationError(
                                        serviceDirectory.application.getString(R.string.accountAlreadyRegisteredErrorMessage),
                                        result.statusCode
                                    )
                                )
                            }
                            13 -> {
                                val analyticsBundle = Bundle()
                                analyticsBundle.putString(
                                    "app_error_reason",
                                    "ns_duplicate_professional_account"
                                )
                                ServiceDirectory.INSTANCE.analyticsManager.logEvent(
                                    "app_error ",
                                    analyticsBundle
                                )
                                minorRegistrationEvent.setValue(
                                    MinorRegistrationEvent.MinorRegistrationError(
                                        serviceDirectory.application.getString(R.string.professionalAccountAlreadyRegisteredErrorMessage),
                                     result.statusCode
                                    )
                                )
                            }
                            else -> {
                                // Every other status, including 411, shows the server's
                                // errorMessage.
                                minorRegistrationEvent.setValue(
                                    MinorRegistrationEvent.MinorRegistrationError(
                                        result.errorMessage,
                                        result.statusCode
                                    )
                                )
                            }
                        }
                    }
                }
            }.onCompletion {

            }.catch {
                // Exceptions map to status -1, as in the adult path.
                minorRegistrationEvent.setValue(
                    MinorRegistrationEvent.MinorRegistrationError(it.message.orEmpty(), -1)
                )
            }.launchIn(viewModelScope)
    }

// states - responses -  -----------------------------------

    sealed class CreateAccountState {
        /**
         * Sent by submitNameAndBirthdate to pick which registration form comes next.
         */
        object CreateMinorAccount : CreateAccountState()
        object CreateAdultAccount : CreateAccountState()
    }

    /**
     * Mirrors MinorAccountHandler's loading, failure and success results for the birthdate check.
     */
    sealed class IsMinorState {
        object IsMinorLoading : IsMinorState()
        class IsMinorError(val errorMessage: String) : IsMinorState()
        class IsMinorResult(val isMinor: Boolean) : IsMinorState()
    }

    /**
     * Events the country-confirmation screen reacts to. ShowCountry carries the formatted label
     * from NutritionSettings.
     */
    sealed class CountryConfirmationEvent {
        class ShowCountry(val country: String) : CountryConfirmationEvent()
        object ShowCountryPicker : CountryConfirmationEvent()
        object NavigateToCompatibleSensor : CountryConfirmationEvent()
        object NavigateToLanding : CountryConfirmationEvent()
        object NavigateToSignIn : CountryConfirmationEvent()
        object NavigateToTerms : CountryConfirmationEvent()
        object NavigateToPhoneWarnings : CountryConfirmationEvent()
    }

    /**
     * Sets the stage and emits the event. A later handleNavigationResult sees
     * NavigateCompatibleSensor and advances to country confirmation.
     */
    fun navigateToCompatibleSensor() {
        libreAccountManager.setAccountStage(AccountStage.NavigateCompatibleSensor)
        confirmCountryLiveEvent.setValue(CountryConfirmationEvent.NavigateToCompatibleSensor)
    }

    /**
     * Keeps the form for the create methods, then emits the adult or minor next step from its
     * isMinorUser flag.
     */
    fun submitNameAndBirthdate(nameAndBirthDateForm: NameAndBirthdateForm) {
        this.nameAndBirthdateForm = nameAndBirthDateForm
        // check if minor
        val isMinorNextStage = if (nameAndBirthdateForm.isMinorUser) {
            CreateAccountState.CreateMinorAccount
        } else {
            CreateAccountState.CreateAdultAccount
        }
        // setValue: call on the main thread.
        createNewAccountLiveEvent.setValue(isMinorNextStage)
    }

    // customized screen to the user
    sealed class AdultRegistrationEvent {
        /**
         * Adult screen events. AdultRegistrationError's statusCode is the server status, or -1 for
         * a local exception.
         */
        object AdultRegistrationInProgress : AdultRegistrationEvent()
        class AdultRegistrationError(val errorInfo:String, val statusCode : Int) : AdultRegistrationEvent()
        object AdultRegistrationSucceeded : AdultRegistrationEvent()
        object AdultSensorTerminated : AdultRegistrationEvent()
        object AdultRegistrationReset : AdultRegistrationEvent()
        object AdultNavigateTutorial : AdultRegistrationEvent()
        object AdultNavigateSensorResults : AdultRegistrationEvent()
        object AdultRegistrationStart : AdultRegistrationEvent()
        object AdultCompleteFlow : AdultRegistrationEvent()
    }

    // customized screen to the user
    sealed class MinorRegistrationEvent {
        /**
         * Minor screen events. MinorAllReset comes from a full reset, and MinorRegistrationReset
         * from resetMinorRegistration.
         */
        object MinorRegistrationInProgress : MinorRegistrationEvent()
        object MinorAllReset : MinorRegistrationEvent()
        object MinorRegistrationReset : MinorRegistrationEvent()
        class MinorRegistrationError(val errorInfo:String, val statusCode : Int) : MinorRegistrationEvent()
        object MinorRegistrationSucceeded : MinorRegistrationEvent()
        object MinorSensorTerminated : MinorRegistrationEvent()
        object MinorNavigateTutorial : MinorRegistrationEvent()
        object MinorNavigateSensorResults : MinorRegistrationEvent()
        object MinorNavigateSignIn : MinorRegistrationEvent()
    }

    /**
     * Sends the birthdate to MinorAccountHandler. The request runs on IO, and each result is
     * mapped onto isMinorEvent on the main dispatcher.
     */
    fun checkIfUserIsMinor(dateOfBirth: String) {
        minorAccountHandler.checkIfMinor(dateOfBirth)
            .flowOn(Dispatchers.IO)
            .onEach { result ->
                when (result) {
                    MinorAccountHandler.MinorCheckResult.MinorCheckLoading -> {
                        isMinorEvent.setValue(IsMinorState.IsMinorLoading)
                    }
                    is MinorAccountHandler.MinorCheckResult.MinorCheckFailure -> {
                        isMinorEvent.setValue(IsMinorState.IsMinorError(result.errorMessage))
                    }
                    is MinorAccountHandler.MinorCheckResult.MinorCheckSuccess -> {
                        isMinorEvent.setValue(IsMinorState.IsMinorResult(result.isMinor))
                    }
                }
            }.launchIn(viewModelScope)
    }

    /**
     * Advances a small stage sequence. NavigateCompatibleSensor moves to country confirmation, and
     * NavigateCountryConfirmation shows the current country.
     */
    fun handleNavigationResult() {
        when (libreAccountManager.getAccountStage()) {
            AccountManager.AccountStage.NavigateCompatibleSensor -> {
                navigateToCountryConfirmation()
            }
            AccountManager.AccountStage.NavigateCountryConfirmation -> {
                showCurrentCountry()
            }
            else -> {
                // Any other stage restarts at the account flow on country confirmation and pops
                // the agreements graph.
                startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.NavigateAccount)
                libreAccountManager.setAccountStage(AccountStage.NavigateCountryConfirmation)
                agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
            }
        }
    }

    /**
     * Opens agreements at the phone-warnings notice without changing the account stage.
     */
    fun navigateToAgreements() {
        startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.NavigateAgreements)
        agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePhoneWarningsNotice)
    }

    /**
     * Only sets the account stage; whatever observes that stage performs the navigation.
     */
    fun navigateToCreateNewAccount() {
        libreAccountManager.setAccountStage(AccountManager.AccountStage.NavigateCreateNewAccount)
    }

}
