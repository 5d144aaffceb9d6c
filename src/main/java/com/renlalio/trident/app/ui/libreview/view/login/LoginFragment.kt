package com.renlalio.trident.app.ui.libreview.view.login

import android.app.Application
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
import com.renlalio.trident.app.frameworks.alarms.AlarmManager
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.EmailValidator
import com.renlalio.trident.app.ui.libreview.data.LibreDataConstants
import com.renlalio.trident.app.ui.libreview.data.LibreFeatureFlags
import com.renlalio.trident.app.ui.libreview.data.form.LoginForm
import com.renlalio.trident.app.ui.libreview.viewModel.LibreAccountLoginViewModel
import com.renlalio.trident.app.ui.libreview.viewModel.LibreAccountLoginViewModel.RecoverPasswordState
import com.renlalio.trident.app.ui.libreview.viewModel.LibreAccountLoginViewModel.UiEvent
import com.renlalio.trident.app.ui.startup.viewModel.StartupViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppDeviceInfo
import com.renlalio.trident.app.util.ConfirmDialogHelper
import com.renlalio.trident.app.util.DialogHelper
import com.renlalio.trident.app.util.NavigationActions
import com.renlalio.trident.app.util.NavigationHelper
import com.freestylelibre3.app.gb.R
import databinding.FragmentLoginBinding
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class LoginFragment : AbbottBaseFragment(), AppToolbar.AppToolbarListener {

    private lateinit var binding: FragmentLoginBinding
    /**
     * Scoped to libreview_account_graph, so the login state is shared with the other screens in
     * that graph and outlives this fragment. startupViewModel is scoped to the whole nav_graph.
     */
    private val libreAccountLoginViewModel: LibreAccountLoginViewModel by navGraphViewModels(R.id.libreview_account_graph)
    private val startupViewModel: StartupViewModel by navGraphViewModels(R.id.nav_graph)
    private val TAG = LoginFragment::class.java.getName()
    private var job: Job? = null
    private val libreAccountManager: LibreFeatureFlags by lazy { Bootstrapper.libreFeatureFlags() }
    private lateinit var email: String
    private lateinit var password: String

    private var loginDialogShowing: Boolean = false

    /**
     * HandleCreate Button Click
     */
    private fun onCreateAccountClick(view: View) {
        libreAccountLoginViewModel.onCreateAccountClicked()
    }

    /**
     * Observes for Navigation Actions Sent from Livedata
     */
    private val uiLoginObserver = Observer<UiEvent> { handleUiEvent(it) }

    /**
     * Forgot Password Click
     */
    private fun setupForgotPasswordButton() {
        binding.btnForgotPassword.setOnClickListener(::onForgotPasswordClick)
    }

    private fun onForgotPasswordClick(view: View) {
        // The callback receives the entered address. The reset result comes back through
        // recoverPasswordObserver.
        ConfirmDialogHelper.showConfirm(requireContext(), "") { email ->
            hideKeyboard()
            libreAccountLoginViewModel.sendPasswordReset(email)
        }
    }

    private val recoverPasswordObserver = Observer<RecoverPasswordState> { handleRecoverPasswordEvent(it) }

    private fun setupTextWatchers() {

        binding.edtEmail.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                binding.btnLoginSignIn.isEnabled = binding.edtPassword.text.toString().isNotEmpty()
                email = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
            override fun afterTextChanged(s: Editable) = Unit
        })

        binding.edtPassword.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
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
        // An invalid address marks the field and stops here, so no login request is sent.
        val isValid = validateEmail(email)
        if (isValid) {
            binding.edtEmail.error = null
            hideKeyboard()
            libreAccountLoginViewModel.login(LoginForm(email, password, false, true))
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must answer. Either button closes it and reports
     * the choice to the view model.
     */
    private fun showChangeUserDialog() {
        val message: SpannableString = SpannableString(getString(R.string.changeUserMessage))
        message.setSpan(TypefaceSpan("font/source_sans_pro_regular"), 0, message.length, 0)
        // Only the positive label is upper-cased, and it uses the device locale.
        val yesText = getString(R.string.yes).uppercase(Locale.getDefault())

        AlertDialog.Builder(requireContext(), R.style.Abbott_Dialog_Alert_NoTitle)
            .setMessage(message)
            .setPositiveButton(yesText, ::onChangeUserConfirmed)
            .setNegativeButton(getString(R.string.no), ::onChangeUserCancelled)
            .setCancelable(false)
            .create()
            .show()
    }

    private fun onChangeUserConfirmed(dialogInterface: DialogInterface?, which: Int) {
        dialogInterface?.cancel()
        libreAccountLoginViewModel.confirmChangeUser()
    }

    private fun onChangeUserCancelled(dialogInterface: DialogInterface?, which: Int) {
        dialogInterface?.cancel()
        libreAccountLoginViewModel.cancelChangeUser()
    }

    /**
     * Called after each post-login navigation, so both the login flow and the main view model
     * record the logged-in state.
     */
    private fun markLoggedIn() {
        libreAccountLoginViewModel.setLoginComplete(true)
        tridentMainViewModel.wasLoggedIn()
        tridentMainViewModel.settleUiAtPostWelcome()
    }

    /**
     * These are the UI Events During the Login flow. The events are placed in the ViewModel
     * as part of the logic to transition from one screen to another.
     *
     */
    private fun handleUiEvent(uiEvent: UiEvent) {
        when (uiEvent) {
            UiEvent.Cancel -> NavigationActions.closeFlow(navController)
            UiEvent.Dismiss -> NavigationActions.popBack(navController)
            UiEvent.Back -> onBackPressed()
            UiEvent.CreateAccount -> NavigationActions.navigateTo(navController, "createAnAccountFragment")
            UiEvent.ToHome -> {
                binding.progressBar.hide()
                // Pop To Home
                NavigationHelper.navigate(navController, R.id.action_LoginFragment_to_HomeFragment)
                markLoggedIn()
            }
            UiEvent.AgreementsFlow -> NavigationHelper.navigateWithDirections(
                navController,
                LoginDestinations.defaultDestination(),
            )
            UiEvent.Home -> {
                // Popping up to homeFragment inclusive leaves a single home entry on the back
                // stack.
                val navOptions = NavOptions.Builder().setPopUpTo(R.id.homeFragment, true).build()
                NavigationActions.navigateHome(navController, navOptions)
                binding.progressBar.hide()
                markLoggedIn()
            }
            UiEvent.SensorActivation -> {
                // HOME_FRAGMENT means go home. Any other value is passed on as
                // sensorActivationDestination with the account graph popped, so back cannot return
                // to login.
                val navOptions = NavOptions.Builder().setPopUpTo(R.id.libreview_account_graph, true).build()
                val destination = startupViewModel.sensorDestination()
                if (destination == "HOME_FRAGMENT") {
                    NavigationActions.navigateHome(navController)
                } else {
                    val bundle = Bundle()
                    bundle.putString("sensorActivationDestination", destination)
                    NavigationActions.navigateWithArgs(navController, bundle, navOptions)
                }
                markLoggedIn()
            }
            UiEvent.OsCompatibility -> NavigationActions.openFragment(navController, "osCompatibilityFragment")
            UiEvent.LoggedIn -> {
                if (libreAccountLoginViewModel.isVitaminCDialogNeeded()) {
                    // commit writes synchronously, so the flag is stored before setFlowCompleted
                    // runs. It is only ever set to true here, never cleared.
                    AppDeviceInfo.PreferencesProvider().preferences().edit()
                        .putBoolean("displayVitaminCDialog", true).commit()
                }
                libreAccountLoginViewModel.setFlowCompleted(true)
                tridentMainViewModel.wasLoggedIn()
            }
            UiEvent.ExistingAccount -> {
                // A missing flow type counts as oldUser. This branch later sets it to oldUser, so
                // once it has run, later ExistingAccount events always log the existing-account
                // analytics event.
                val flowType = AppDeviceInfo.PreferencesProvider().preferences()
                    .getString("analyticsFlowType", "oldUser")
                if (flowType.equals("oldUser")) {
                    ServiceDirectory.INSTANCE.getAnalyticsManager().event(
                        AnalyticsKeys.MissingLink.AccountCreation.getKey(),
                        Bundle().apply { putString("account_creation_success", "existing") }
                    )
                }
                // The account key is set on the session before the branch below, so it is in place
                // whether or not the change-user prompt appears.
                TridentMainApplication.accountSession()?.setAccount(LibreDataConstants.accountKey())
                // With the sensor prompt, the user's answer in the change-user dialog decides what
                // happens next. Otherwise login finishes here with the flow flag set to false.
                if (Bootstrapper.libreFeatureFlags().needsSensorPrompt()) {
                    showChangeUserDialog()
                } else {
                    libreAccountLoginViewModel.setFlowCompleted(false)
                    AlarmManager.addAppEventForAlarmConfigChange()
                    tridentMainViewModel.wasLoggedIn()
                }

                // Written with apply, so the write is asynchronous, unlike the commit in the
                // LoggedIn branch.
                Bootstrapper.preferences().edit()
                    .putString("analyticsFlowType", "oldUser")
                    .putBoolean("SENSOR_TRANSITION_SHOWN_STATE", false)
                    .putBoolean("LAST_USER_ACCOUNT_ID", true).apply()
                ServiceDirectory.INSTANCE.getAnalyticsManager().event(
                    AnalyticsKeys.MissingLink.LibreViewAccountRequired.getKey(),
                    Bundle().apply { putString("exit", "sign in") }
                )
            }
            UiEvent.Accountless -> {
                tridentMainViewModel.isAccountless()
                binding.progressBar.hide()
            }
            UiEvent.OtherFlow -> NavigationHelper.navigateWithDirections(navController, LoginDestinations.otherDestination())
            UiEvent.Loading -> binding.progressBar.show()
            UiEvent.ShowLoginDialog -> {
                binding.progressBar.hide()
                loginDialogShowing = true
                showLoginDialog()
            }
            is UiEvent.ShowError -> showErrorDialog(uiEvent.message)
            UiEvent.TermsOfUse -> {
                binding.progressBar.hide()
                NavigationHelper.navigateWithDirections(navController, LoginDestinations.destinationFor("termsOfUseAcceptanceFragment"))
                markLoggedIn()
            }
            UiEvent.PrivacyNotice -> {
                binding.progressBar.hide()
                NavigationActions.navigateTo(navController, "privacyNoticeAcceptanceFragment")
                markLoggedIn()
            }
            UiEvent.Research -> {
                binding.progressBar.hide()
                NavigationHelper.navigateWithDirections(navController, LoginDestinations.destinationFor("researchAcceptanceFragment"))
                markLoggedIn()
            }
            UiEvent.Hipaa -> {
                binding.progressBar.hide()
                NavigationHelper.navigateWithDirections(navController, LoginDestinations.destinationFor("hipaaAcceptanceFragment"))
                markLoggedIn()
            }
            else -> {
            }
        }
    }

    private fun validateEmail(email: String): Boolean {
        val context = tridentMainViewModel.getApplication<Application>().applicationContext
        return when (val result = EmailValidator.validate(email, context)) {
            is EmailValidator.ValidationResult.Valid -> {
                binding.edtEmail.error = null
                true
            }
            is EmailValidator.ValidationResult.Invalid -> {
                // Shows the validator's message on the field, moves focus to it and logs an
                // app_error analytics event with a fixed reason.
                binding.edtEmail.error = result.message
                binding.edtEmail.requestFocus()
                val bundle = Bundle()
                bundle.putString("app_error_reason", "ns_invalid_user_name")
                ServiceDirectory.INSTANCE.getAnalyticsManager().logEvent("app_error", bundle)
                false
            }
        }

    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setup(this, R.string.signIn, R.drawable.ic_arrow_back)
        // The saved email is assigned to the property directly because the text watchers are
        // attached only later in this method, so this setText does not reach them.
        if (libreAccountLoginViewModel.savedEmail().isNotEmpty()) {
            email = libreAccountLoginViewModel.savedEmail()
            binding.apply {
                edtEmail.setText(email)
                edtEmail.setSelection(email.length)
            }
        }
        setupCreateAccountButton()
        setupForgotPasswordButton()
        // The watchers keep email and password in step with the fields. onSignInClick reads these
        // lateinit properties, so they must first be set by a watcher or by the saved email.
        setupTextWatchers()

        if (libreAccountLoginViewModel.isReturningUser() && libreAccountLoginViewModel.isOnboarding()) {
            tridentMainViewModel.isAccountless()
        }
    }

    /**
     * During onboarding, back leads to the agreements graph, to account creation or to sensor
     * activation. Outside onboarding it leaves login and closes the flow.
     */
    private fun processBackPressed() {
        if (libreAccountLoginViewModel.isOnboarding()) {
            libreAccountLoginViewModel.stopAgreements()
            // Rolls the agreements back and clears the whole nav_graph back stack before entering
            // the agreements graph at account creation. The return keeps the branches below from
            // navigating a second time.
            if (libreAccountLoginViewModel.needsAgreementsReturn()) {
                libreAccountLoginViewModel.rollbackAgreements()
                val navOptions = NavOptions.Builder().setPopUpTo(R.id.nav_graph, inclusive = true).build()
                val bundle = Bundle()
                bundle.putString("agreementsGraphDestination", "createAnAccountFragment")
                NavigationHelper.navigate(navController, R.id.action_Global_To_AgreementsGraph, bundle, navOptions)
                return
            }
            if (libreAccountLoginViewModel.isCreatingAccount()) {
                libreAccountLoginViewModel.clearCreateAccount()
                NavigationActions.navigateTo(navController, "createAnAccountFragment")
            } else {
                libreAccountLoginViewModel.stopAgreements()
                // These popUpTo options apply only to the sensor activation route. The
                // HOME_FRAGMENT route navigates without them.
                val navOptions = NavOptions.Builder().setPopUpTo(R.id.agreements_graph, inclusive = true).build()
                val destination = startupViewModel.sensorDestination()
                if (destination == "HOME_FRAGMENT") {
                    NavigationActions.navigateHome(navController)
                } else {
                    val bundle = Bundle()
                    bundle.putString("sensorActivationDestination", destination)
                    NavigationActions.navigateWithArgs(navController, bundle, navOptions)
                }
            }
        } else {
            libreAccountLoginViewModel.leaveLogin()
            NavigationActions.closeFlow(navController)
        }
    }

    /**
     * The flag limits this dialog to one showing per ShowLoginDialog event. It is cleared before
     * the dialog opens, so a second call without a new event returns early.
     */
    private fun showLoginDialog() {
        if (!loginDialogShowing) {
            return
        }
        loginDialogShowing = false
        DialogHelper.showDialog(requireContext()) {
            setCancelable(false)
            setMessage(getString(R.string.changeDeviceMessage))
                .setNegativeButton(getString(R.string.cancel)) { dialog: DialogInterface, _ ->
                    binding.progressBar.hide()
                    dialog.dismiss()
                }
                .setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface, _ ->
                    dialog.dismiss()
                    lifecycleScope.launch {
                        // Retries with the same credentials, but with the last two LoginForm flags
                        // swapped from the ones onSignInClick sends.
                        libreAccountLoginViewModel.login(LoginForm(email, password, true, false))
                    }
                }
        }
    }

    private fun showErrorDialog(errorInfo: String) {
        binding.progressBar.hide()
        DialogHelper.showDialog(requireContext()) {
            setMessage(errorInfo).setPositiveButton(getString(R.string.ok)
            ) { dialog: DialogInterface, _ -> dialog.dismiss() }
        }
    }

    private fun handleRecoverPasswordEvent(event: RecoverPasswordState) {
        when (event) {
            is RecoverPasswordState.Success -> {
                binding.progressBar.hide()
                DialogHelper.showDialog(requireContext()) {
                    setMessage(getString(R.string.passwordResetSent))
                        .setPositiveButton(getString(R.string.ok)
                        ) { dialog: DialogInterface, _ -> dialog.dismiss() }
                }
            }
            is RecoverPasswordState.Failure -> {
                showErrorDialog(event.message)
            }
            is RecoverPasswordState.Loading -> {
                binding.progressBar.show()
            }
        }
    }

    private fun setupCreateAccountButton() {
        binding.btnLoginCreateAccount.setOnClickListener(::onCreateAccountClick)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with the fragment as owner, so it is active only while the fragment is
        // started. It replaces the default back pop with processBackPressed, which the toolbar
        // back arrow also uses.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentLoginBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        // Observers are bound to the view's lifecycle, so they detach when the view is destroyed.
        // They are registered before load() so that events it emits reach handleUiEvent.
        libreAccountLoginViewModel.uiEvents().observe(viewLifecycleOwner, uiLoginObserver)
        libreAccountLoginViewModel.recoverPasswordState().observe(viewLifecycleOwner, recoverPasswordObserver)
        libreAccountLoginViewModel.load()
        if (LibreFeatureFlags.isLoadEnabled()) {
            job = lifecycleScope.launch { Bootstrapper.agreementsDataStore().load() }
        }
    }

    /**
     * The agreements load runs in the fragment's lifecycleScope, which outlives the view, so it is
     * cancelled here when the view goes. A new view starts a fresh load in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        runBlocking {
            if (job?.isActive == true) {
                job?.cancel()
            }
        }
    }

    override fun onActionClick() {
        super.onActionClick()
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

}
