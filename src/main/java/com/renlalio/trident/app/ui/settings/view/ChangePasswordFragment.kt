/*
 * Checks the password change form locally and hands a valid form to ChangePasswordViewModel, then
 * reacts to the state the view model reports. Submit clears the three field errors, then checks
 * the current password, the new one, and whether the confirmation matches. It stops at the first
 * failure, so at most one error shows. The observer on changePasswordLiveData shows the progress
 * bar, goes back once the change is reported, or hides the bar and shows the error message in a
 * dialog.
 */
package com.renlalio.trident.app.ui.settings.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.renlalio.trident.app.binding.ChangePasswordBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.profile.form.PasswordUpdateForm
import com.renlalio.trident.app.ui.common.InputValidator
import com.renlalio.trident.app.ui.settings.viewModel.ChangePasswordViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R

/**
 * Settings' change-password screen: the current password, the new one twice, and Submit, which
 * sends them through ChangePasswordViewModel.
 */
class ChangePasswordFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Set in onCreateView. The observer below reads it, which is why the observer is only
     * registered after inflation.
     */
    private lateinit var binding: ChangePasswordBinding

    private val viewModel: ChangePasswordViewModel by viewModels()

    /**
     * The view model reports the handler's Loading as PasswordUpdateSuccess and its
     * PasswordChanged as PasswordUpdateStarted.
     */
    private val passwordObserver = Observer<ChangePasswordViewModel.PasswordState> { state ->
        when (state) {
            ChangePasswordViewModel.PasswordState.PasswordUpdateSuccess -> binding.progressBar.show()
            is ChangePasswordViewModel.PasswordState.PasswordUpdateStarted -> {
                binding.progressBar.hide()
                // Leaves the screen once the change has been reported.
                onBackPressed()
            }
            is ChangePasswordViewModel.PasswordState.PasswordUpdateError -> {
                binding.progressBar.hide()
                requireContext().showAlertDialog {
                    setMessage(state.errorMessage)
                    setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ChangePasswordBinding.inflate(inflater, container, false)
        return binding.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(this, R.string.changePasswordTitle, R.drawable.ic_arrow_back)
        // Stays hidden until the view model reports that the update is under way.
        binding.progressBar.hide()
        binding.btnChangePasswordSubmit.setOnClickListener { submitPassword() }
        binding.btnChangePasswordCancel.setOnClickListener { onBackPressed() }
        // Bound to the view's lifecycle, so states are only delivered while the view exists.
        viewModel.changePasswordLiveData.observe(viewLifecycleOwner, passwordObserver)
    }

    private fun submitPassword() {
        val currentPassword = binding.edtCurrentPassword.text.toString()
        val newPassword = binding.edtNewPassword.text.toString()
        val confirmPassword = binding.edtConfirmPassword.text.toString()

        // Errors from an earlier attempt are cleared before checking again.
        binding.currentPasswordLayout.error = null
        binding.newPasswordLayout.error = null
        binding.confirmPasswordLayout.error = null

        val currentResult = InputValidator.validatePassword(currentPassword)
        if (currentResult is InputValidator.ValidationResult.Invalid) {
            binding.currentPasswordLayout.error = currentResult.errorMsg
            return
        }
        val newResult = InputValidator.validatePassword(newPassword)
        if (newResult is InputValidator.ValidationResult.Invalid) {
            binding.newPasswordLayout.error = newResult.errorMsg
            return
        }
        // Checked only after both passwords pass validation; the confirmation is not validated on
        // its own.
        if (newPassword != confirmPassword) {
            binding.confirmPasswordLayout.error = getString(R.string.passwordMismatchErrorMessage)
            return
        }
        // Reached only when every check has passed.
        hideKeyboard()
        viewModel.updatePassword(PasswordUpdateForm(currentPassword, newPassword))
    }

    override fun onNavigationClick() = onBackPressed()
}
