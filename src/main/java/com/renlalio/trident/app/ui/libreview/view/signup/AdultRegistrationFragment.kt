/*
 * Collects email, password, confirmation and a contact opt-in for an adult account, asks a signup
 * view model shared across the libreview account graph to create it, and turns the view model's
 * registration events into progress, dialogs and navigation. An RxBinding stream enables the
 * create button only while every field is non-blank and the opt-in is answered. Clicking runs
 * stricter validators before calling createAdultAccount. System back and the toolbar arrow do not
 * pop the screen directly: both post a start event that the observer answers with popBackStack.
 * onViewCreated builds the UI first, then attaches the event observer, then calls
 * navigateToAdultRegistration.
 */
package com.renlalio.trident.app.ui.libreview.view.signup

import android.os.Bundle
import android.text.SpannableString
import android.text.style.TypefaceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import androidx.navigation.navOptions
import com.renlalio.trident.app.binding.AdultRegistrationBinding
import com.renlalio.trident.app.agreements.AgreementsManager
import com.renlalio.trident.app.libreaccount.login.LibreAccountSignupViewModel
import com.renlalio.trident.app.profile.form.AdultRegistrationForm
import com.renlalio.trident.app.ui.startup.viewmodel.StartupViewModel
import com.renlalio.trident.app.frameworks.alarms.AlarmManager
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.InputValidator
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.upload.LibreViewManager
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.combine.BooleanCombiner
import com.renlalio.trident.app.util.navigateByAction
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R
import com.jakewharton.rxbinding2.widget.RxRadioGroup
import com.jakewharton.rxbinding2.widget.RxTextView
import com.trello.rxlifecycle2.android.RxLifecycleAndroid
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.apache.commons.lang3.StringUtils
import java.util.Locale

class AdultRegistrationFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Scoped to libreview_account_graph, so the same instance, and its event stream, is shared
     * with the other screens of that graph while it stays on the back stack.
     */
    private val libreAccountSignupViewModel: LibreAccountSignupViewModel by navGraphViewModels(R.id.libreview_account_graph)
    private lateinit var binding: AdultRegistrationBinding
    /**
     * Scoped to the whole nav_graph; used here only to read the start fragment tag that chooses
     * where to go once registration is finished.
     */
    private val startupViewModel: StartupViewModel by navGraphViewModels(R.id.nav_graph)
    /**
     * Created in initializeUi from onViewCreated, which may never run, so onDestroy checks
     * isInitialized before disposing it.
     */
    private lateinit var adultRegistrationObservable: Disposable
    /**
     * Set in initializeUi before the form stream is subscribed; when true the opt-in group is
     * hidden and its check in createFormValidObservable always passes.
     */
    private var isHipaaEnable = false

    /**
     * Kept as one field so the same observer is registered against viewLifecycleOwner each time
     * the view is recreated.
     */
    private val adultRegistrationObserver =
        Observer<LibreAccountSignupViewModel.AdultRegistrationEvent> { handleSignUpState(it) }

    /**
     * Dispatches each event the signup view model posts; success and error paths log analytics
     * before showing anything.
     */
    private fun handleSignUpState(event: LibreAccountSignupViewModel.AdultRegistrationEvent) {
        when (event) {
            LibreAccountSignupViewModel.AdultRegistrationEvent.AdultRegistrationReset -> {
                tridentMainViewModel.isAccountless()
                binding.progressBar.hide()
            }
            LibreAccountSignupViewModel.AdultRegistrationEvent.AdultSensorTerminated -> onSignUpSucceeded()
            // System back and the toolbar arrow reach here through postAdultRegistrationStart, so
            // the screen is left only when the view model echoes the start event back.
            LibreAccountSignupViewModel.AdultRegistrationEvent.AdultRegistrationStart -> navController.popBackStack()
            LibreAccountSignupViewModel.AdultRegistrationEvent.AdultRegistrationInProgress -> {
                binding.progressBar.show()
            }

            is LibreAccountSignupViewModel.AdultRegistrationEvent.AdultRegistrationError -> {
                binding.progressBar.hide()
                // Every error, whatever its status code, is first logged as an account-creation
                // event with other_error.
                val bundle = Bundle().apply { putString("account_creation_success", "other_error") }
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.AccountCreation.key, bundle)
                // Status 12 means the user already exists, so offer to sign in instead
                if (event.statusCode == 12) {
                    requireContext().showAlertDialog {
                        setMessage(event.errorInfo)
                        setCancelable(false)
                        setNegativeButton(getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                        }
                        setPositiveButton(getString(R.string.signIn)) { dialog, _ ->
                            dialog.dismiss()
                            // Going to login pops the whole libreview_account_graph (inclusive),
                            // so back from login does not return to this form.
                            navController.navigateByAction(
                                R.id.action_AdultRegistrationFragment_to_LoginFragment,
                                null,
                                navOptions { popUpTo(R.id.libreview_account_graph) { inclusive = true } },
                            )
                        }
                        // Sent from inside the dialog block, outside both click listeners, so it
                        // is logged once per duplicate-user error rather than on a button press.
                        val errorBundle = Bundle().apply { putString("app_error_reason", "ns_duplicate_user") }
                        ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", errorBundle)
                    }
                } else {
                    requireContext().showAlertDialog {
                        setMessage(event.errorInfo)
                        setCancelable(false)
                        setNegativeButton(getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
                    }
                }
            }
            LibreAccountSignupViewModel.AdultRegistrationEvent.AdultRegistrationSucceeded -> {
                ServiceDirectory.INSTANCE.analyticsManager.event(
                    AnalyticsKeys.MissingLink.AccountCreation.key,
                    Bundle().apply { putString("account_creation_success", "success") },
                )
                ServiceDirectory.INSTANCE.analyticsManager.event(
                    AnalyticsKeys.MissingLink.LibreViewAccountRequired.key,
                    Bundle().apply {
                        putString("exit", "Analytics: Send Event: libreview_account_required with parameters as ")
                    },
                )
                // If an account is already signed in, the user must confirm in
                // showChangeUserDialog before continuing; otherwise the flow goes straight to
                // onSignUpSucceeded.
                if (Bootstrapper.libreAccountManager.isSignedIn()) {
                    showChangeUserDialog()
                } else {
                    onSignUpSucceeded()
                }
                // Written after either branch has started; apply() stores it asynchronously.
                Bootstrapper.sharedPreferences.edit().putBoolean("LAST_USER_ACCOUNT_ID", true).apply()
            }
            LibreAccountSignupViewModel.AdultRegistrationEvent.AdultNavigateSensorResults -> {
                val navOptions = navOptions {
                    popUpTo(R.id.libreview_account_graph) { inclusive = true }
                }
                // Declared without values and assigned exactly once in each branch of the apply
                // block below.
                val sensorActivationDestination: Int
                val args: Bundle?

                startupViewModel.getStartFragmentTag().apply startFragmentTag@{
                    if (this == "HOME_FRAGMENT") {
                        sensorActivationDestination = R.id.action_global_homeFragment
                        args = null
                    } else {
                        sensorActivationDestination = R.id.action_global_sensor_activation
                        args = Bundle().apply { putString("sensorActivationDestination", this@startFragmentTag) }
                    }
                }

                navController.navigateByAction(sensorActivationDestination, args, navOptions)
            }
            LibreAccountSignupViewModel.AdultRegistrationEvent.AdultNavigateTutorial -> {
                NavigationUtil.navigateToUnitOfMeasurement(navController)
            }
            LibreAccountSignupViewModel.AdultRegistrationEvent.AdultCompleteFlow -> {
                NavigationUtil.navigateToAgreementsGraph(navController, "phoneWarningsNoticeAcceptanceFragment")
            }
        }
    }

    /**
     * Reached for a new account when no one was signed in, and for AdultSensorTerminated. It asks
     * the view model for the next destination, and the events that follow come back through
     * handleSignUpState.
     */
    private fun onSignUpSucceeded() {
        LibreViewManager.updateUploadRecordsLimit()
        libreAccountSignupViewModel.processNextDestination(true)
        AlarmManager.addAppEventForAlarmConfigChange()
        tridentMainViewModel.wasLoggedIn()
        tridentMainViewModel.settleUiAtPostWelcome()
    }

    private fun bindCreateAccountButton() {
        // The button's enabled state follows the combined stream. bindView ends the stream when
        // the button is detached, and onDestroy disposes it as well.
        adultRegistrationObservable =
            createFormValidObservable()
                // Completes when the button is detached from its window
                .compose(RxLifecycleAndroid.bindView(binding.btnCreateAccount))
                .subscribe(binding.btnCreateAccount::setEnabled)
        binding.btnCreateAccount.setOnClickListener {
            onCreateAccountClicked(it)
        }
    }

    /**
     * Checks run in order: email, then password, then confirmation. The first failure focuses its
     * field, shows its error and returns, so later fields are not rechecked on that click.
     */
    private fun onCreateAccountClicked(view: View) {
        val addDetails = binding.edtRegistrationEmail.text.toString()
        if (!validateEmail(addDetails)) {
            return
        }
        val password = binding.edtRegistrationPassword.text.toString()
        if (!validatePassword(password)) {
            return
        }
        val confirmPassword = binding.edtRegistrationConfirm.text.toString()
        if (!validatePasswordMatch(confirmPassword, password)) {
            return
        }
        // An unchecked group, for example when it is hidden because isHipaaEnable is set, gives
        // the same false as choosing no.
        val optIn = when (binding.accountContactOptIn.checkedRadioButtonId) {
            R.id.yes -> true
            R.id.no -> false
            else -> false
        }
        // The progress bar appears only once the view model posts AdultRegistrationInProgress.
        hideKeyboard()
        libreAccountSignupViewModel.createAdultAccount(AdultRegistrationForm(addDetails, password, optIn))
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout
            .showTitleResWithNavigation(this, R.string.adultRegistrationTitle, R.drawable.ic_arrow_back)
        // Read again each time the view is created, so a change is picked up on the next view.
        isHipaaEnable = AgreementsManager.isHipaaEnabled()
        if (isHipaaEnable) {
            // INVISIBLE keeps the group's space in the layout, unlike GONE.
            binding.radioGroupLayout.visibility = View.INVISIBLE
        } else {
            binding.radioGroupLayout.visibility = View.VISIBLE
        }
        bindCreateAccountButton()
    }

    /**
     * Not cancelable, so the user must pick yes or no before the flow continues.
     */
    private fun showChangeUserDialog() {
        val spannableDialogMessage = SpannableString(getString(R.string.changeUserMessage))
        // The typeface span covers the whole message, from 0 to its length, with no flags.
        spannableDialogMessage.setSpan(
            TypefaceSpan("font/source_sans_pro_regular"),
            0,
            spannableDialogMessage.length,
            0,
        )
        val alertForUserChangeBuilder = AlertDialog.Builder(
            requireContext(),
            R.style.Abbott_Dialog_Alert_NoTitle,
        )
        alertForUserChangeBuilder.setMessage(spannableDialogMessage)
        // Yes only asks the view model to end the sensor session. Navigation then depends on the
        // events it posts, such as AdultSensorTerminated leading to onSignUpSucceeded.
        alertForUserChangeBuilder.setPositiveButton(getString(R.string.yes).uppercase(Locale.getDefault())) { dialog, _ ->
            dialog?.cancel()
            libreAccountSignupViewModel.endSensorSession()
        }
        // No clears the registration events, then goes to the same places as
        // AdultNavigateSensorResults. The home path calls NavigationUtil without the pop options
        // built here, while the sensor path passes them along with the tag under
        // newSensorApplyFragment.
        alertForUserChangeBuilder.setNegativeButton(getString(R.string.no)) { dialog, _ ->
            dialog?.cancel()
            libreAccountSignupViewModel.resetRegistrationEvents()
            val navOptions = navOptions {
                popUpTo(R.id.libreview_account_graph) { inclusive = true }
            }
            startupViewModel.getStartFragmentTag().apply startFragmentTag@{
                if (this == "HOME_FRAGMENT") {
                    NavigationUtil.navigateToHomeFragment(
                        navController,
                    )
                } else {
                    NavigationUtil.navigateToSensorActivationWithOptions(
                        navController,
                        Bundle().apply { putString("newSensorApplyFragment", this@startFragmentTag) },
                        navOptions,
                    )
                }
            }
        }
        alertForUserChangeBuilder.setCancelable(false)
        val alertForUserChangeDialog: AlertDialog = alertForUserChangeBuilder.create()
        alertForUserChangeDialog.show()
    }

    /**
     * Shared by the back-press callback and the toolbar arrow. It only posts an event, and
     * handleSignUpState performs the pop.
     */
    private fun processBackPressed() {
        libreAccountSignupViewModel.postAdultRegistrationStart()
    }

    /**
     * Each text check tests only for non-blank input; format rules run on click. RxBinding emits
     * the current value on subscribe, so the button is set correctly at once. For example, email
     * "a", password "x" and confirm " " give false, because the confirmation is blank.
     */
    private fun createFormValidObservable(): Observable<Boolean> {
        val isEmailValid = RxTextView.textChanges(binding.edtRegistrationEmail)
            .map { cs -> StringUtils.isNotBlank(cs) }
        val isPasswordValid = RxTextView.textChanges(binding.edtRegistrationPassword)
            .map { cs -> StringUtils.isNotBlank(cs) }
        val isPasswordMatch = RxTextView.textChanges(binding.edtRegistrationConfirm)
            .map { cs -> StringUtils.isNotBlank(cs) }
        val isInputValid = RxRadioGroup.checkedChanges(binding.accountContactOptIn)
            .map { checkedId -> isHipaaEnable || checkedId != -1 }

        return BooleanCombiner
            .all(isEmailValid, isPasswordValid, isPasswordMatch, isInputValid)
    }

    /**
     * Delegates to InputValidator. An invalid result focuses the field, shows its message and logs
     * app_error with ns_invalid_user_name; a valid one clears the field's error.
     */
    private fun validateEmail(addDetails: String): Boolean {
        return when (val error = InputValidator.validateEmail(addDetails)) {
            is InputValidator.ValidationResult.Invalid -> {
                binding.edtRegistrationEmail.requestFocus()
                binding.edtRegistrationEmail.error = error.errorMsg
                val bundle = Bundle().apply { putString("app_error_reason", "ns_invalid_user_name") }
                ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", bundle)
                false
            }
            InputValidator.ValidationResult.Valid -> {
                binding.edtRegistrationEmail.error = null
                true
            }
        }
    }

    /**
     * On failure this logs password_requirements_error under the account-creation key, then
     * focuses the field and shows the validator's message.
     */
    private fun validatePassword(password: String): Boolean {
        return when (val error = InputValidator.validatePassword(password)) {
            is InputValidator.ValidationResult.Invalid -> {
                val bundle = Bundle().apply { putString("account_creation_success", "password_requirements_error") }
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.AccountCreation.key, bundle)
                binding.edtRegistrationPassword.requestFocus()
                binding.edtRegistrationPassword.error = error.errorMsg
                false
            }
            InputValidator.ValidationResult.Valid -> {
                binding.edtRegistrationPassword.error = null
                true
            }
        }
    }

    /**
     * Plain, case-sensitive string equality with no trimming, so "Abc1" against "abc1" fails and
     * logs password_match_error.
     */
    private fun validatePasswordMatch(
        confirmPassword: String,
        password: String,
    ): Boolean {
        return if (confirmPassword == password) {
            binding.edtRegistrationConfirm.error = null
            true
        } else {
            val bundle = Bundle().apply { putString("account_creation_success", "password_match_error") }
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.AccountCreation.key, bundle)
            binding.edtRegistrationConfirm.requestFocus()
            binding.edtRegistrationConfirm.error = getString(R.string.passwordMismatchErrorMessage)
            false
        }
    }

    /***************************************** Parent Methods ***************************************/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is bound to this fragment's lifecycle, so it intercepts system back only
        // while the fragment is started.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The container is passed only for layout parameters; the fragment framework attaches the
        // root itself.
        binding = AdultRegistrationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        // Disposed in onDestroy rather than onDestroyView.
        if (::adultRegistrationObservable.isInitialized && !adultRegistrationObservable.isDisposed) {
            adultRegistrationObservable.dispose()
        }
        super.onDestroy()
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        // Bound to the view lifecycle, so events stop when the view is destroyed and resume with a
        // new view. navigateToAdultRegistration is called only after the observer is attached.
        libreAccountSignupViewModel.getAdultRegistrationEvent().observe(viewLifecycleOwner, adultRegistrationObserver)
        libreAccountSignupViewModel.navigateToAdultRegistration()
    }
}
