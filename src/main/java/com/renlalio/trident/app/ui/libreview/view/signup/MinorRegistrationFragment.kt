/*
 * Collects a guardian's name and e-mail and a password for a minor's account, checks them, and
 * passes them as a ChildRegistrationForm to a sign-up view model shared across the account
 * navigation graph. The view model answers through a stream of MinorRegistrationEvent values, and
 * one observer turns each into progress-bar changes, error dialogs or navigation. A reactive
 * stream of field changes keeps the create-account button enabled only while the form is complete,
 * and a click then runs stricter checks before anything is sent. When a user is already signed in,
 * success first asks for a change of user; otherwise sign-in finishes at once. Back presses never
 * pop this screen directly; they ask the view model to reset.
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
import androidx.navigation.NavOptions
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.agreements.AgreementsManager
import com.renlalio.trident.app.binding.MinorRegistrationBinding
import com.renlalio.trident.app.frameworks.alarms.AlarmManager
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.libreaccount.login.LibreAccountSignupViewModel
import com.renlalio.trident.app.libreaccount.login.LibreAccountSignupViewModel.MinorRegistrationEvent
import com.renlalio.trident.app.profile.form.ChildRegistrationForm
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.InputValidator
import com.renlalio.trident.app.ui.startup.viewmodel.StartupViewModel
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
import io.reactivex.disposables.Disposable
import java.util.Locale
import org.apache.commons.lang3.StringUtils

class MinorRegistrationFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Scoped to the account navigation graph, so every screen in that graph shares this instance
     * and its pending events.
     */
    private val libreAccountSignupViewModel: LibreAccountSignupViewModel by navGraphViewModels(R.id.libreview_account_graph)
    private lateinit var binding: MinorRegistrationBinding
    /**
     * Kept so that onDestroy can end the button-enabling stream if it is still running.
     */
    private var minorDetailsDisposable: Disposable? = null
    /**
     * Scoped to the whole navigation graph; its start fragment tag decides whether sign-up ends on
     * the home screen or on sensor activation.
     */
    private val startupViewModel: StartupViewModel by navGraphViewModels(R.id.nav_graph)
    /**
     * Set in initializeUi before the button stream subscribes, because the radio-group mapping
     * reads it on every emission.
     */
    private var isHipaaEnable = false


    /**
     * The view model reports a running sign-up as MinorRegistrationInProgress, a finished one as
     * MinorRegistrationSucceeded, a confirmed change of user as MinorSensorTerminated, and the
     * next screen as MinorNavigateTutorial, MinorNavigateSensorResults or MinorNavigateSignIn.
     */
    private val childRegistrationObserver = Observer<MinorRegistrationEvent> { event ->
        when (val content = event) {
            // The progress bar shown here stays visible until an error, MinorAllReset or
            // navigation removes it.
            MinorRegistrationEvent.MinorRegistrationInProgress -> {
                tridentMainViewModel.isAccountless()
                binding.progressBar.show()
            }
            MinorRegistrationEvent.MinorSensorTerminated -> {
                completeSignIn()
            }
            // The only place this screen leaves the back stack after a back press, since
            // processBackPressed only asks for a reset.
            MinorRegistrationEvent.MinorRegistrationReset -> navController.popBackStack()
            MinorRegistrationEvent.MinorAllReset -> binding.progressBar.hide()
            is MinorRegistrationEvent.MinorRegistrationError -> {
                // The progress bar is hidden before either dialog, so the form can be edited again
                // once the dialog is dismissed.
                binding.progressBar.hide()
                // Error code 12: an account already exists for this e-mail
                if (content.statusCode == 12) {
                    requireContext().showAlertDialog {
                        setMessage(content.errorInfo)
                        setCancelable(false)
                        setNegativeButton(getString(R.string.ok)) { dlgInterface, _ ->
                            dlgInterface.dismiss()
                        }
                        // Signing in pops the whole account graph, inclusive, so Back from the
                        // login screen cannot return to this form.
                        setPositiveButton(getString(R.string.signIn)) { dialog, _ ->
                            dialog.dismiss()
                            val navOptions = NavOptions.Builder()
                                .setPopUpTo(R.id.libreview_account_graph, true)
                                .build()
                            navController.navigateByAction(
                                R.id.action_MinorRegistrationFragment_to_LoginFragment,
                                null,
                                navOptions
                            )
                        }
                    }
                    // Analytics are logged only for the existing-account case; other error codes
                    // just show their message.
                    val analyticsBi = Bundle().apply {
                        putString("app_error_reason", "accountAlreadyExists")
                    }
                    ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error", analyticsBi)
                } else {
                    // Neither dialog can be cancelled by tapping outside, so the user must choose
                    // a button.
                    requireContext().showAlertDialog {
                        setMessage(content.errorInfo)
                        setCancelable(false)
                        setNegativeButton(getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                        }
                    }
                }
            }
            MinorRegistrationEvent.MinorRegistrationSucceeded -> {
                val app = Bootstrapper
                // With an account already signed in, the user has to confirm a change of user;
                // answering yes ends the sensor session, and the observer then receives
                // MinorSensorTerminated.
                if (app.libreAccountManager.isSignedIn()) {
                    showChangeUserDialog()
                } else {
                    completeSignIn()
                }
                // These writes run straight after the dialog is shown, because show() does not
                // wait for an answer, so the account type and flags are saved whichever button is
                // pressed.
                val account = TridentMainApplication.accountSession()
                account?.setLibreAccountType("minor")
                // apply() writes the preferences asynchronously and does not report failure.
                app.sharedPreferences.edit().putBoolean(
                    "LAST_USER_ACCOUNT_ID",
                    true
                ).putBoolean(
                    "INITIAL_ACCOUNT_CREATED_IS_MINOR",
                    true
                ).apply()
            }
            MinorRegistrationEvent.MinorNavigateTutorial -> NavigationUtil.navigateToUnitOfMeasurement(navController)
            MinorRegistrationEvent.MinorNavigateSensorResults -> {
                // Popping the account graph inclusively removes the sign-up screens from the back
                // stack before the next screen opens.
                val navOptions = NavOptions.Builder()
                    .setPopUpTo(R.id.libreview_account_graph, true)
                    .build()
                val sandboxDestination = startupViewModel.getStartFragmentTag()
                val bundle: Bundle?
                val destinationId: Int
                // A tag of "HOME_FRAGMENT" opens home with no arguments; any other tag, for
                // example a sensor screen's tag, opens sensor activation with that tag passed
                // under "sensorActivationDestination".
                if (sandboxDestination == "HOME_FRAGMENT") {
                    bundle = null
                    destinationId = R.id.action_global_homeFragment
                } else {
                    bundle = Bundle().apply {
                        putString("sensorActivationDestination", sandboxDestination)
                    }
                    destinationId = R.id.action_global_sensor_activation
                }
                navController.navigateByAction(
                    destinationId, bundle, navOptions
                )
            }
            MinorRegistrationEvent.MinorNavigateSignIn -> NavigationUtil.navigateToAgreementsGraph(navController, "phoneWarningsNoticeAcceptanceFragment")
        }
    }

    private fun showChangeUserDialog() {
        val builder = AlertDialog.Builder(
            requireContext(),
            R.style.Abbott_Dialog_Alert_NoTitle
        )
        // The span covers the whole message, from 0 to its length, with no flags.
        val message = SpannableString(getString(R.string.changeUserMessage))
        message.setSpan(
            TypefaceSpan("font/source_sans_pro_regular"),
            0,
            message.length,
            0
        )
        builder.setMessage(message)
            .setPositiveButton(
                getString(R.string.yes).uppercase(Locale.getDefault())
            ) { dialog1, _ ->
                dialog1?.cancel()
                // Yes does not navigate here; the next step comes from the event the view model
                // sends once the session has ended.
                libreAccountSignupViewModel.endSensorSession()
            }
            .setNegativeButton(getString(R.string.no)) { dialog1, _ ->
                dialog1?.cancel()
                libreAccountSignupViewModel.resetRegistrationEvents()
                // These options are used only on the sensor-activation branch; the home branch
                // relies on whatever NavigationUtil applies.
                val navOptions = NavOptions.Builder()
                    .setPopUpTo(R.id.libreview_account_graph, true)
                    .build()
                val sandboxDestination = startupViewModel.getStartFragmentTag()
                // As in MinorNavigateSensorResults, "HOME_FRAGMENT" means home, and any other tag
                // goes to sensor activation, here under the argument key "newSensorApplyFragment".
                if (sandboxDestination == "HOME_FRAGMENT") {
                    NavigationUtil.navigateToHomeFragment(navController)
                } else {
                    val args = Bundle().apply {
                        putString("newSensorApplyFragment", sandboxDestination)
                    }
                    NavigationUtil.navigateToSensorActivationWithOptions(
                        navController, args,
                        navOptions
                    )
                }
            }
            .setCancelable(false)
            .create()
            .show()
    }

    /**
     * This marks signup as finished: the view model routes on to the next screen before the main
     * view model is told.
     */
    private fun completeSignIn() {
        LibreViewManager.updateUploadRecordsLimit()
        // The bar is shown while the view model works out the next destination and is hidden again
        // by a later event.
        binding.progressBar.show()
        libreAccountSignupViewModel.processNextDestination(false)
        AlarmManager.addAppEventForAlarmConfigChange()
        tridentMainViewModel.wasLoggedIn()
        tridentMainViewModel.settleUiAtPostWelcome()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to the fragment's lifecycle, so the callback is removed when the fragment is
        // destroyed; while it is active, the system back button no longer pops this screen by
        // default.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MinorRegistrationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        // The observer is tied to the view lifecycle, so it stops when the view is destroyed. It
        // is registered before navigateToChildRegistration starts.
        libreAccountSignupViewModel.getMinorRegistrationEvent().observe(viewLifecycleOwner, childRegistrationObserver)
        // Starts the flow only after the observer is in place, so the first event is seen.
        libreAccountSignupViewModel.navigateToChildRegistration()

    }

    private fun initializeUi() {
        with(binding.toolbar.toolbarLayout) {
            showTitleResWithNavigation(this@MinorRegistrationFragment, R.string.minorRegistrationTitle, R.drawable.ic_arrow_back)
        }
        // With HIPAA enabled, the radio group always counts as satisfied, so the button depends
        // only on the five text fields. Without it, a choice is also needed, because RadioGroup
        // reports -1 while nothing is checked. bindView ends the stream once the button detaches
        // from its window.
        isHipaaEnable = AgreementsManager.isHipaaEnabled()
        // The create-account button is enabled only while every field is filled in
        minorDetailsDisposable =
            BooleanCombiner.all(
                RxTextView.textChanges(binding.edtGuardianFirstName)
                    .map { StringUtils.isNotBlank(it) },
                RxTextView.textChanges(binding.edtGuardianLastName)
                    .map { StringUtils.isNotBlank(it) },
                RxTextView.textChanges(binding.edtGuardianEmail)
                    .map { StringUtils.isNotBlank(it) },
                RxTextView.textChanges(binding.edtMinorPassword)
                    .map { StringUtils.isNotBlank(it) },
                RxTextView.textChanges(binding.edtMinorConfirmPassword)
                    .map { StringUtils.isNotBlank(it) },
                RxRadioGroup.checkedChanges(binding.accountContactOptIn).map { isHipaaEnable || it != -1 }
            ).compose(RxLifecycleAndroid.bindView(binding.btnCreateAccount))
                .subscribe(binding.btnCreateAccount::setEnabled)
        if (isHipaaEnable) {
            // INVISIBLE hides the group but keeps its space in the layout, so the rest of the form
            // does not shift.
            binding.radioGroupLayout.visibility = View.INVISIBLE
        } else {
            binding.radioGroupLayout.visibility = View.VISIBLE
        }
        bindCreateAccountButton()
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    private fun processBackPressed() {
        libreAccountSignupViewModel.resetMinorRegistration()
    }

    @Suppress("MagicNumber")
    private fun validateGuardianEmail(email: String): Boolean {
        return when (val result = InputValidator.validateEmail(email)) {
            is InputValidator.ValidationResult.Invalid -> {
                // On failure, focus moves to the e-mail field so its error is visible.
                binding.edtGuardianEmail.apply {
                    requestFocus()
                    error = result.errorMsg
                }
                val analyticsBi = Bundle().apply {
                    putString("app_error_reason", "ns_invalid_user_name")
                }
                ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error", analyticsBi)
                false
            }
            InputValidator.ValidationResult.Valid -> {
                binding.edtGuardianEmail.error = null
                true
            }
        }
    }

    private fun validatePasswordMatch(confirmPassword: String, password: String): Boolean {
        // An exact, case-sensitive comparison with no trimming: "Abc1 " does not match "Abc1".
        return if (confirmPassword == password) {
            binding.edtMinorConfirmPassword.error = null
            true
        } else {
            binding.edtMinorConfirmPassword.error = getString(R.string.passwordMismatchErrorMessage)
            false
        }
    }

    private fun validateMinorPassword(minorPassword: String): Boolean {
        // Clears the error from an earlier click before validating again; a valid password leaves
        // the field with no error.
        binding.edtMinorPassword.error = null
        return when (val result = InputValidator.validatePassword(minorPassword)) {
            is InputValidator.ValidationResult.Invalid -> {
                binding.edtMinorPassword.apply {
                    requestFocus()
                    error = result.errorMsg
                }
                false
            }
            InputValidator.ValidationResult.Valid -> {
                true
            }
        }
    }

    private fun bindCreateAccountButton() {
        binding.btnCreateAccount.setOnClickListener {
            val firstName = binding.edtGuardianFirstName.text.toString()
            val lastName = binding.edtGuardianLastName.text.toString()
            val email = binding.edtGuardianEmail.text.toString()
            val minorPassword = binding.edtMinorPassword.text.toString()

            // Checks run in order: e-mail, password, then confirmation. The first failure stops
            // the click, so only that field gets an error. For example, a bad e-mail and
            // mismatched passwords show only the e-mail error.
            if (!validateGuardianEmail(email)) return@setOnClickListener
            if (!validateMinorPassword(minorPassword)) return@setOnClickListener
            val confirmPassword = binding.edtMinorConfirmPassword.text.toString()
            if (!validatePasswordMatch(confirmPassword, minorPassword)) return@setOnClickListener
            // Only an explicit yes opts in; no selection, which is possible when HIPAA hides the
            // group, counts as false.
            val optedInMarketingOption = when (binding.accountContactOptIn.checkedRadioButtonId) {
                R.id.no -> false
                R.id.yes -> true
                else -> false
            }

            // The form goes to the view model only after every check has passed; the outcome comes
            // back through the observer.
            hideKeyboard()
            libreAccountSignupViewModel.createMinorAccount(
                ChildRegistrationForm(
                    firstName, lastName, email,
                    minorPassword, optedInMarketingOption
                )
            )
        }
    }

    override fun onDestroy() {
        // bindView may already have ended the stream when the button detached; the isDisposed
        // check avoids disposing it twice.
        minorDetailsDisposable?.run {
            if (!isDisposed) {
                dispose()
            }
        }
        super.onDestroy()
    }
}
