/*
 * Asks for a parent password, checks it locally, passes it to the shared connected-apps view
 * model, and reacts to the view model's state. A submit click trims the input, runs it through
 * InputValidator, and calls validateParentPassword only if it passes. The result comes back
 * through getParentPasswordState, whose observer hides or shows the spinner, shows an error, pops
 * this screen, or navigates to the connected-apps screen. While the text is blank, an Rx stream on
 * the password field keeps the submit button disabled. The binding is set in onCreateView, and
 * initializeUi and the observer depend on it in onViewCreated.
 */
package com.renlalio.trident.app.ui.connectedapps.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.alarms.detection.SensorRepository
import com.renlalio.trident.app.binding.ParentPasswordBinding
import com.renlalio.trident.app.connectedapps.viewmodel.ConnectedAppsViewModel
import com.renlalio.trident.app.connectedapps.viewmodel.ConnectedAppsViewModel.ParentPasswordUiState
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.common.InputValidator
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.PasswordResetDialog
import com.renlalio.trident.app.util.combine.BooleanCombiner
import com.renlalio.trident.app.util.navigateByAction
import com.renlalio.trident.app.util.popBackStackTo
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R
import com.jakewharton.rxbinding2.widget.RxTextView
import com.trello.rxlifecycle2.android.RxLifecycleAndroid
import io.reactivex.disposables.Disposable
import org.apache.commons.lang3.StringUtils

class ParentPasswordFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Scoped to the nav_graph back stack entry, so every fragment in that graph shares this
     * instance and its state while the graph stays on the back stack.
     */
    private val connectedAppsViewModel: ConnectedAppsViewModel by navGraphViewModels(R.id.nav_graph)
    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ParentPasswordBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With this fragment as lifecycle owner, the callback only runs while the fragment is
        // started, so system back calls processBackPressed instead of the default pop.
        requireActivity().onBackPressedDispatcher.addCallback(this) { processBackPressed() }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = ParentPasswordBinding.inflate(inflater, container, false)
        .also { binding = it }.root

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        initializeUi()

        // Bound to viewLifecycleOwner, so no update reaches the observer after the view, and the
        // binding it touches, is destroyed.
        connectedAppsViewModel.getParentPasswordState().observe(viewLifecycleOwner, parentPasswordUiObserver)
    }

    /**
     * Created with the fragment, but it only fires after observe is called in onViewCreated, by
     * which time binding is set.
     */
    private val parentPasswordUiObserver =
        Observer<ParentPasswordUiState> { parentPasswordUiState ->

            when (parentPasswordUiState) {
                ParentPasswordUiState.ParentPasswordHidden -> {

                    binding.loadingProgressBar.hide()
                }
                ParentPasswordUiState.ParentPasswordValidated -> {

                    binding.loadingProgressBar.hide()
                }
                is ParentPasswordUiState.ParentPasswordError -> {

                    // On an error the field is cleared so the user retypes it, and the state's
                    // message is shown in a dismissible dialog.
                    binding.loadingProgressBar.hide()

                    clearPasswordField()

                    requireContext().showAlertDialog {
                        setMessage(parentPasswordUiState.msg)
                        setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                    }
                }
                // Cleared shows the spinner, then leaves this screen by popping it.
                ParentPasswordUiState.ParentPasswordCleared -> {

                    binding.loadingProgressBar.show()

                    navController.popBackStack()
                }
                // Locked logs an account-creation event marked "existing" and goes to the
                // connected-apps screen with parentPasswordValidated set to true in the arguments.
                ParentPasswordUiState.ParentPasswordLocked -> {

                    ServiceDirectory.INSTANCE.analyticsManager.event(
                        AnalyticsKeys.MissingLink.AccountCreation.key,
                        Bundle().apply {
                            putString("account_creation_success", "existing")
                        }
                    )

                    binding.loadingProgressBar.show()

                    navController.navigateByAction(
                        R.id.connectedAppsFragment,
                        Bundle().apply { putBoolean("parentPasswordValidated", true) }
                    )
                }
            }
        }

    private fun clearPasswordField() {
        // Clearing the text emits a textChanges value of "", which is blank, so bindSubmitEnabled
        // disables the submit button again.
        binding.password.setText(null)
    }

    /**
     * Assigned in bindSubmitEnabled and disposed in onDestroy; onDestroy needs initializeUi to
     * have run first.
     */
    private lateinit var passwordDisposable: Disposable

    private fun setForgotPasswordClickListener() {
        // Needs a current account with an email; if either is null, the !! throws when the link is
        // tapped.
        binding.forgotPassword.setOnClickListener { view ->
            PasswordResetDialog.showPasswordResetDialog(
                requireContext(),
                connectedAppsViewModel.getCurrentAccount()?.email!!
            ) { recoverEmail ->
                hideKeyboard()
                connectedAppsViewModel.parentForgotPassword(recoverEmail)
            }
        }
    }

    private fun initializeUi() {
        // Passing this as the listener sends toolbar back-arrow taps to onNavigationClick.
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            listener = this,
            titleResId = R.string.connected_apps,
            navigationIconResId = R.drawable.ic_arrow_back
        )

        setForgotPasswordClickListener()
        setSubmitClickListener()

        bindSubmitEnabled()
    }

    private fun setSubmitClickListener() {
        binding.submitBtn.setOnClickListener {
            // be forgiving for user input -> trim
            val currentPassword = binding.password.text.toString().trim()

            // Invalid input stops here with a field error, and no request goes to the view model.
            if (!validatePassword(currentPassword)) {
                return@setOnClickListener
            }

            hideKeyboard() // ensure the keyboard is dismissed

            // The outcome arrives asynchronously through parentPasswordUiObserver.
            connectedAppsViewModel.validateParentPassword(currentPassword)
        }
    }

    private fun validatePassword(currentPassword: String): Boolean {
        // Invalid sets the field error and logs two analytics events; Valid clears any earlier
        // error.
        val validPassword = when (val v = InputValidator.validatePassword(currentPassword)) {
            is InputValidator.ValidationResult.Invalid -> {
                binding.password.error = v.errorMsg

                ServiceDirectory.INSTANCE.analyticsManager.event(
                    AnalyticsKeys.MissingLink.AccountCreation.key,
                    Bundle().apply {
                        putString("account_creation_success", "password_requirements_error")
                    }
                )
                ServiceDirectory.INSTANCE.analyticsManager.logEvent(
                    "app_error ",
                    Bundle().apply {
                        putString("app_error_reason", "ns_invalid_password")
                    }
                )

                false
            }
            InputValidator.ValidationResult.Valid -> {
                binding.password.error = null

                true
            }
        }
        return validPassword
    }

    private fun bindSubmitEnabled() {
        // Emits one Boolean per text change, including the current text on subscribe: "   " maps
        // to false, and " a" maps to true.
        val currentPasswordIsSet =
            RxTextView.textChanges(binding.password)
                .map { StringUtils.isNotBlank(it) }

        // bindView ends the subscription when the submit button detaches from its window.
        passwordDisposable = BooleanCombiner.all(currentPasswordIsSet)
            .compose(RxLifecycleAndroid.bindView(binding.submitBtn))
            .subscribe(binding.submitBtn::setEnabled)
    }

    private fun processBackPressed() {
        // System back and the fallback branches of onNavigationClick all end here.
        NavigationUtil.navigateToNavGraph(navController)
    }

    /**
     * Without an active sensor, tries apply, warm-up, scan, then home; with one, only home. It
     * pops to the first id for which tryNavigateById returns true, keeping that destination. For
     * example, if apply fails but warm-up succeeds, the stack returns to warm-up.
     */
    override fun onNavigationClick() {
        if(SensorRepository.findActiveSensor() == null) {
            if(NavigationUtil.tryNavigateById(navController, R.id.newSensorApplyFragment)) {
                navController.popBackStackTo(R.id.newSensorApplyFragment, false)
            } else if(NavigationUtil.tryNavigateById(navController, R.id.newSensorWarmUpFragment)) {
                navController.popBackStackTo(R.id.newSensorWarmUpFragment, false)
            } else if(NavigationUtil.tryNavigateById(navController, R.id.newSensorScanFragment)) {
                navController.popBackStackTo(R.id.newSensorScanFragment, false)
            } else if(NavigationUtil.tryNavigateById(navController, R.id.homeFragment)) {
                navController.popBackStackTo(R.id.homeFragment, false)
            } else {
                processBackPressed()
            }
        } else {
            if(NavigationUtil.tryNavigateById(navController, R.id.homeFragment)) {
                navController.popBackStackTo(R.id.homeFragment, false)
            } else {
                processBackPressed()
            }
        }
    }

    override fun onDestroy() {
        // Disposes the text subscription only if it is still live.
        if (!passwordDisposable.isDisposed) {
            passwordDisposable.dispose()
        }

        super.onDestroy()
    }
}
