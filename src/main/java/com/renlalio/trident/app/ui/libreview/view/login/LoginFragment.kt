/*
 * Shows the LibreView sign-in screen. It enables the sign-in button from the text in both fields,
 * checks the email and passes the credentials to a view model scoped to the account nav graph. The
 * view model answers through two LiveData streams, one for login events and one for password reset
 * events. Both are observed on the view lifecycle and turned into navigation, progress bar
 * changes, dialogs, preference writes and analytics. The observers must be attached before
 * handleNavigationTarget runs. Back presses and the toolbar arrow share one routing method, which
 * depends on whether login is part of onboarding.
 */
package com.renlalio.trident.app.ui.libreview.view.login

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.TypefaceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.binding.LoginBinding
import com.renlalio.trident.app.frameworks.alarms.AlarmManager
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.InputValidator
import com.renlalio.trident.app.profile.form.LoginForm
import com.renlalio.trident.app.libreaccount.login.LibreAccountLoginViewModel
import com.renlalio.trident.app.libreaccount.login.LibreAccountLoginViewModel.ResetPasswordEvent
import com.renlalio.trident.app.libreaccount.login.LibreAccountLoginViewModel.LoginEvent
import com.renlalio.trident.app.ui.startup.viewmodel.StartupViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.PasswordResetDialog
import com.renlalio.trident.app.util.navigateByAction
import com.renlalio.trident.app.util.navigateWithDirections
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Registers itself as the toolbar's navigation listener in initializeUi, so the toolbar arrow and
 * the system back button both go through processBackPressed.
 */
class LoginFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private lateinit var binding: LoginBinding
    /**
     * Scoped to the libreview_account_graph back stack entry, so every fragment in that graph
     * shares this instance and its state, such as savedUsername and the stage flags.
     */
    private val libreAccountLoginViewModel: LibreAccountLoginViewModel by navGraphViewModels(R.id.libreview_account_graph)
    /**
     * Scoped to the whole nav_graph; used only to read the start fragment tag when routing to home
     * or sensor activation.
     */
    private val startupViewModel: StartupViewModel by navGraphViewModels(R.id.nav_graph)
    private val TAG = LoginFragment::class.java.getName()
    /**
     * Holds the agreements check started in onViewCreated so onDestroyView can cancel it if it is
     * still running.
     */
    private var job: Job? = null
    /**
     * Read only on first use, when a login notice or the change-user check needs the account
     * manager.
     */
    private val libreAccountManager by lazy { Bootstrapper.libreAccountManager }
    /**
     * Set from savedUsername in initializeUi and on every change to the email field. It is read by
     * onSignInClick and by the retry in showLoginDialog.
     */
    private lateinit var email: String
    /**
     * Set only by the password field's watcher; the sign-in button is enabled only after that
     * watcher has run with text in both fields.
     */
    private lateinit var password: String

    /**
     * Set to true just before showLoginDialog is called. The dialog clears it, so a call made
     * without a fresh device-limit event shows nothing.
     */
    private var loginDialogShowing: Boolean = false

    /**
     * HandleCreate Button Click
     */
    private fun onCreateAccountClick(view: View) {
        // The view model decides what follows; any navigation comes back as a LoginEvent to
        // handleUiEvent.
        libreAccountLoginViewModel.onCreateAccountClicked()
    }

    /**
     * Observes for Navigation Actions Sent from Livedata
     */
    private val uiLoginObserver = Observer<LoginEvent> { handleUiEvent(it) }

    /**
     * Forgot Password Click
     */
    private fun setupForgotPasswordButton() {
        // The method reference keeps the click handling in onForgotPasswordClick.
        binding.btnForgotPassword.setOnClickListener(::onForgotPasswordClick)
    }

    private fun onForgotPasswordClick(view: View) {
        // The dialog opens with an empty email field. The lambda runs with the address the user
        // enters, and the outcome comes back through resetPasswordEvent.
        PasswordResetDialog.showPasswordResetDialog(requireContext(), "") { email ->
            hideKeyboard()
            libreAccountLoginViewModel.forgotPasswordClick(email)
        }
    }

    private val recoverPasswordObserver = Observer<ResetPasswordEvent> { handleRecoverPasswordEvent(it) }

    private fun setupTextWatchers() {

        // Each watcher checks both fields. For example, typing "a" while the password is empty
        // leaves the button disabled. Typing into the password field afterwards enables it.
        binding.edtEmail.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                binding.btnLoginSignIn.isEnabled = s.isNotEmpty() && binding.edtPassword.text.toString().isNotEmpty()
                // Keeps the email property in step with the field, so the click handler does not
                // read the view.
                email = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
            override fun afterTextChanged(s: Editable) = Unit
        })

        binding.edtPassword.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The same rule seen from the other field, so clearing either field disables
                // sign-in again.
                binding.btnLoginSignIn.isEnabled = s.isNotEmpty() && binding.edtEmail.text.toString().isNotEmpty()
                password = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
            override fun afterTextChanged(s: Editable) = Unit
        })

        /**
         * Sign In Button Click
         */
        binding.btnLoginSignIn.setOnClickListener(::onSignInClick)
    }

    private fun onSignInClick(view: View) {
        // Only the email is validated here; an empty password cannot reach this point because the
        // button is disabled while either field is empty.
        val isValid = validateEmail(email)
        if (isValid) {
            binding.edtEmail.error = null
            hideKeyboard()
            // First attempt with the flags false and true; the retry after the device-limit dialog
            // sends the same credentials with them reversed.
            libreAccountLoginViewModel.btnLoginClick(LoginForm(email, password, false, true))
        }
    }

    private fun showChangeUserDialog() {
        val message: SpannableString = SpannableString(getString(R.string.changeUserMessage))
        // The span covers the whole message, from 0 to its length, with no span flags.
        message.setSpan(TypefaceSpan("font/source_sans_pro_regular"), 0, message.length, 0)
        // Upper-cased with the device's default locale, so the casing rules follow the user's
        // language.
        val yesText = getString(R.string.yes).uppercase(Locale.getDefault())

        // Not cancelable, so the user must choose yes or no. Each choice sends the view model a
        // different follow-up.
        AlertDialog.Builder(requireContext(), R.style.Abbott_Dialog_Alert_NoTitle)
            .setMessage(message)
            .setPositiveButton(yesText, ::onChangeUserConfirmed)
            .setNegativeButton(getString(R.string.no), ::onChangeUserCancelled)
            .setCancelable(false)
            .create()
            .show()
    }

    /**
     * Yes finishes setup for the new account. The event it leads to returns through handleUiEvent.
     */
    private fun onChangeUserConfirmed(dialogInterface: DialogInterface?, which: Int) {
        dialogInterface?.cancel()
        libreAccountLoginViewModel.onSetupComplete()
    }

    /**
     * No goes back to the home flow instead of finishing setup.
     */
    private fun onChangeUserCancelled(dialogInterface: DialogInterface?, which: Int) {
        dialogInterface?.cancel()
        libreAccountLoginViewModel.onHomeClicked()
    }

    /**
     * Called after each post-login navigation, so the main view model records the logged-in
     * state.
     */
    private fun markLoggedIn() {
        tridentMainViewModel.wasLoggedIn()
        tridentMainViewModel.settleUiAtPostWelcome()
    }

    /**
     * These are the UI Events During the Login flow. The events are placed in the ViewModel
     * as part of the logic to transition from one screen to another. The view model reports a
     * running login as ShowLoginRetry, a device-limit answer as ShowLoginSuccess and a successful
     * login as ShowLoginNotice.
     *
     */
    private fun handleUiEvent(uiEvent: LoginEvent) {
        // Events not listed fall into the empty else branch and are ignored.
        when (uiEvent) {
            LoginEvent.CloseApp -> requireActivity().finish()
            LoginEvent.NavigateToCreateAccount -> navController.navigateWithDirections(LoginFragmentDirections.actionToCreateNewAccount())
            LoginEvent.NavigateToCountryConfirmation -> navController.navigateWithDirections(LoginFragmentDirections.actionToConfirmCountry())
            LoginEvent.NavigateToAgreements -> navController.navigateWithDirections(
                LoginFragmentDirections.actionToAgreementsGraph("createAnAccountFragment"),
            )
            LoginEvent.ShowHome -> {
                // Pops up to and including any homeFragment already on the stack, so only one home
                // screen remains after navigation.
                val navOptions = NavOptions.Builder().setPopUpTo(R.id.homeFragment, true).build()
                NavigationUtil.navigateToHomeFragment(navController, navOptions)
                binding.progressBar.hide()
            }
            LoginEvent.NavigateToSensorResults -> {
                binding.progressBar.hide()
                // These options, which drop the whole account graph, are used only for sensor
                // activation; the home branch navigates without them.
                val navOptions = NavOptions.Builder().setPopUpTo(R.id.libreview_account_graph, true).build()
                val destination = startupViewModel.getStartFragmentTag()
                // The start tag decides the target. "HOME_FRAGMENT" goes home, and any other tag
                // is passed to sensor activation as its destination.
                if (destination == "HOME_FRAGMENT") {
                    NavigationUtil.navigateToHomeFragment(navController)
                } else {
                    val bundle = Bundle()
                    bundle.putString("sensorActivationDestination", destination)
                    NavigationUtil.navigateToSensorActivationWithOptions(navController, bundle, navOptions)
                }
                markLoggedIn()
            }
            LoginEvent.NavigateToUnitOfMeasureTutorial -> {
                binding.progressBar.hide()
                NavigationUtil.navigateToUnitOfMeasurement(navController)
                markLoggedIn()
            }
            LoginEvent.NavigateToAccount, LoginEvent.NavigateToLanding -> {
                binding.progressBar.hide()
                NavigationUtil.navigateToNavGraph(navController)
            }
            LoginEvent.ShowLoginNotice -> {
                if (libreAccountLoginViewModel.hasPendingLibreAccount()) {
                    // commit writes synchronously, so the flag is stored before the routing below
                    // runs. It is only ever set to true here, never cleared.
                    DeviceInfo.PrefsHolder().sharedPrefs.edit()
                        .putBoolean("displayVitaminCDialog", true).commit()
                }
                // A missing flow type counts as oldUser. This branch later sets it to oldUser, so
                // once it has run, later logins always log the existing-account analytics event.
                val flowType = DeviceInfo.PrefsHolder().sharedPrefs
                    .getString("analyticsFlowType", "oldUser")
                // getString may return null; equals on a null receiver is false, so no event is
                // logged in that case.
                if (flowType.equals("oldUser")) {
                    ServiceDirectory.INSTANCE.analyticsManager.event(
                        AnalyticsKeys.MissingLink.AccountCreation.key,
                        Bundle().apply { putString("account_creation_success", "existing") }
                    )
                }
                // The account is set on the session before the branch below, so it is in place
                // whether or not the change-user prompt appears.
                TridentMainApplication.accountSession()?.setAccount(libreAccountManager.getAccountLoginInfo()?.accountId)
                // When another account than the last one signed in, the user's answer in the
                // change-user dialog decides what happens next. Otherwise login finishes here.
                if (libreAccountManager.hasAccountChanged()) {
                    showChangeUserDialog()
                } else {
                    libreAccountLoginViewModel.onSetupComplete()
                    AlarmManager.addAppEventForAlarmConfigChange()
                    tridentMainViewModel.wasLoggedIn()
                }

                // Written with apply, so the write is asynchronous, unlike the commit above.
                Bootstrapper.sharedPreferences.edit()
                    .putString("analyticsFlowType", "oldUser")
                    .putBoolean("SENSOR_TRANSITION_SHOWN_STATE", false)
                    .putBoolean("LAST_USER_ACCOUNT_ID", true).apply()
                // Logged on every login notice, whichever branch ran above.
                ServiceDirectory.INSTANCE.analyticsManager.event(
                    AnalyticsKeys.MissingLink.LibreViewAccountRequired.key,
                    Bundle().apply { putString("exit", "sign in") }
                )
            }
            // Only shows progress; the event that follows hides it again.
            LoginEvent.ShowLoginRetry -> binding.progressBar.show()
            LoginEvent.ShowLoginSuccess -> {
                binding.progressBar.hide()
                // The flag must be set first, or showLoginDialog returns without showing anything.
                loginDialogShowing = true
                showLoginDialog()
            }
            is LoginEvent.ShowErrorMessage -> showErrorDialog(uiEvent.errorInfo)
            LoginEvent.NavigateToTermsOfUse -> {
                binding.progressBar.hide()
                // Each agreement event enters the agreements graph at a different start fragment
                // named by the string argument, then records the login.
                navController.navigateWithDirections(LoginFragmentDirections.actionToAgreementsGraph("termsOfUseAcceptanceFragment"))
                markLoggedIn()
            }
            LoginEvent.NavigateToPrivacyNotice -> {
                binding.progressBar.hide()
                navController.navigateWithDirections(LoginFragmentDirections.actionToAgreementsGraph("privacyNoticeAcceptanceFragment"))
                markLoggedIn()
            }
            LoginEvent.NavigateToResearchNotice -> {
                binding.progressBar.hide()
                navController.navigateWithDirections(LoginFragmentDirections.actionToAgreementsGraph("researchAcceptanceFragment"))
                markLoggedIn()
            }
            else -> {
            }
        }
    }

    /**
     * Returns true for a valid address and clears any earlier field error. For an invalid one it
     * shows the validator's message on the field, moves focus there and logs an app_error event
     * with reason ns_invalid_user_name.
     */
    private fun validateEmail(email: String): Boolean {
        return when (val result = InputValidator.validateEmail(email)) {
            is InputValidator.ValidationResult.Valid -> {
                binding.edtEmail.error = null
                true
            }
            is InputValidator.ValidationResult.Invalid -> {
                binding.edtEmail.error = result.errorMsg
                binding.edtEmail.requestFocus()
                val bundle = Bundle()
                bundle.putString("app_error_reason", "ns_invalid_user_name")
                ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error", bundle)
                false
            }
        }

    }

    private fun initializeUi() {
        // Passing this makes onNavigationClick receive the arrow taps.
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(this, R.string.signIn, R.drawable.ic_arrow_back)
        // A name remembered in the shared view model pre-fills the field with the cursor at its
        // end. The email property is set directly because the watcher may not have run yet.
        if (libreAccountLoginViewModel.savedUsername.isNotEmpty()) {
            email = libreAccountLoginViewModel.savedUsername
            binding.apply {
                edtEmail.setText(email)
                edtEmail.setSelection(email.length)
            }
        }
        setupCreateAccountButton()
        setupForgotPasswordButton()
        setupTextWatchers()

        // The accountless state is marked only when this is the new-account flow and login is not
        // opened from settings or connected apps.
        if (libreAccountLoginViewModel.isNewAccountFlow && isOnboarding()) {
            tridentMainViewModel.isAccountless()
        }
    }

    /**
     * Login opened from settings or connected apps is not part of onboarding.
     */
    private fun isOnboarding(): Boolean =
        !libreAccountLoginViewModel.isSettingsStage && !libreAccountLoginViewModel.isConnectedAppsStage

    /**
     * During onboarding, back leads to the agreements graph (an accountless user creating an
     * account) or to sensor activation. Outside onboarding it leaves login.
     */
    private fun processBackPressed() {
        if (isOnboarding()) {
            // Rolls the agreements back and clears the whole nav_graph back stack before entering
            // the agreements graph at account creation. The return keeps the branch below from
            // navigating a second time.
            if (libreAccountLoginViewModel.isNewAccountFlow) {
                libreAccountLoginViewModel.onAgreementsClicked()
                val navOptions = NavOptions.Builder().setPopUpTo(R.id.nav_graph, inclusive = true).build()
                val bundle = Bundle()
                bundle.putString("agreementsGraphDestination", "createAnAccountFragment")
                navController.navigateByAction(R.id.action_Global_To_AgreementsGraph, bundle, navOptions)
                return
            }
            // The view model is told first, then this fragment navigates itself, popping the
            // agreements graph when it goes to sensor activation.
            libreAccountLoginViewModel.navigateToSensorResults()
            val navOptions = NavOptions.Builder().setPopUpTo(R.id.agreements_graph, inclusive = true).build()
            val destination = startupViewModel.getStartFragmentTag()
            if (destination == "HOME_FRAGMENT") {
                NavigationUtil.navigateToHomeFragment(navController)
            } else {
                val bundle = Bundle()
                bundle.putString("sensorActivationDestination", destination)
                NavigationUtil.navigateToSensorActivationWithOptions(navController, bundle, navOptions)
            }
        } else {
            // Outside onboarding, back simply returns to the previous destination.
            navController.popBackStack()
        }
    }

    private fun showLoginDialog() {
        // Guards against showing the dialog twice for one device-limit event; the flag is cleared
        // before the dialog is built.
        if (!loginDialogShowing) {
            return
        }
        loginDialogShowing = false
        requireContext().showAlertDialog {
            setCancelable(false)
            setMessage(getString(R.string.changeDeviceMessage))
                .setNegativeButton(getString(R.string.cancel)) { dialog: DialogInterface, _ ->
                    binding.progressBar.hide()
                    dialog.dismiss()
                }
                .setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface, _ ->
                    dialog.dismiss()
                    // The retry runs in lifecycleScope and uses the last email and password typed,
                    // so it is cancelled if the fragment's lifecycle ends.
                    lifecycleScope.launch {
                        libreAccountLoginViewModel.btnLoginClick(LoginForm(email, password, true, false))
                    }
                }
        }
    }

    private fun showErrorDialog(errorInfo: String) {
        // Every error path passes through here, so progress is always hidden before the message
        // appears.
        binding.progressBar.hide()
        requireContext().showAlertDialog {
            setMessage(errorInfo).setPositiveButton(getString(R.string.ok)
            ) { dialog: DialogInterface, _ -> dialog.dismiss() }
        }
    }

    /**
     * The view model reports the running reset as ResetEmailSent and the finished one as
     * ResetUserMessage.
     */
    private fun handleRecoverPasswordEvent(event: ResetPasswordEvent) {
        // All three reset events are handled, so the when has no else branch.
        when (event) {
            is ResetPasswordEvent.ResetUserMessage -> {
                binding.progressBar.hide()
                requireContext().showAlertDialog {
                    setMessage(getString(R.string.passwordResetSent))
                        .setPositiveButton(getString(R.string.ok)
                        ) { dialog: DialogInterface, _ -> dialog.dismiss() }
                }
            }
            is ResetPasswordEvent.ResetError -> {
                showErrorDialog(event.errorInfo)
            }
            is ResetPasswordEvent.ResetEmailSent -> {
                // Progress stays visible until a ResetUserMessage or ResetError event hides it.
                binding.progressBar.show()
            }
        }
    }

    private fun setupCreateAccountButton() {
        binding.btnLoginCreateAccount.setOnClickListener(::onCreateAccountClick)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing this ties the callback to the fragment's lifecycle, so it stops intercepting
        // back once the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container.
        binding = LoginBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        // Observers are bound to the view's lifecycle, so they detach when the view is destroyed.
        // They are registered before handleNavigationTarget() so that events it emits reach handleUiEvent.
        libreAccountLoginViewModel.loginEvent.observe(viewLifecycleOwner, uiLoginObserver)
        libreAccountLoginViewModel.resetPasswordEvent.observe(viewLifecycleOwner, recoverPasswordObserver)
        libreAccountLoginViewModel.handleNavigationTarget()
        // Runs in the fragment's lifecycleScope, not the view's, which is why onDestroyView
        // cancels it explicitly.
        job = lifecycleScope.launch { Bootstrapper.agreementsManager.checkAgreements() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // cancel only requests cancellation and does not suspend, so the blocking scope returns
        // without waiting for the job to end.
        runBlocking {
            if (job?.isActive == true) {
                job?.cancel()
            }
        }
    }

    override fun onNavigationClick() {
        // The toolbar arrow follows the same routing as the system back button.
        processBackPressed()
    }

}
