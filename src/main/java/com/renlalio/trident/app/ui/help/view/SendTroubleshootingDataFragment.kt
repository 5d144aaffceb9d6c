/*
 * Collects a case number and access code, enables the send button only while the view model
 * accepts them, and hands them to the view model for upload. Each text change in either field runs
 * updateSendButtonState, and a send click wraps both values in CaseCredentials for uploadEventLog.
 * Results come back through the view model's uiState LiveData, which onUploadStateChanged turns
 * into a field error or a navigation step. In onViewCreated the UI is set up first, then the
 * observer is attached, then subscribeToUploadResult is called.
 */
package com.renlalio.trident.app.ui.help.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.binding.SendTroubleshootingDataBinding
import com.renlalio.trident.app.help.CaseCredentials
import com.renlalio.trident.app.help.viewmodel.EventLogViewModel
import com.renlalio.trident.app.help.viewmodel.EventLogViewModel.TroubleshootingDataUiState
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.popBackStackTo
import com.freestylelibre3.app.gb.R

class SendTroubleshootingDataFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener,
    TextWatcher {

    /**
     * Scoped to the help_graph navigation graph, so the same instance is shared with the other
     * destinations in that graph rather than created per fragment.
     */
    private val eventLogViewModel: EventLogViewModel by navGraphViewModels(R.id.help_graph)

    /**
     * Assigned in onCreateView; touching it earlier throws because it is lateinit.
     */
    private lateinit var binding: SendTroubleshootingDataBinding

    private val TAG = SendTroubleshootingDataFragment::class.java.name

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SendTroubleshootingDataBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeUi()
        // Tied to the view lifecycle so the observer is dropped when the view is destroyed and
        // re-attached, receiving the latest state, when it is recreated.
        eventLogViewModel.uiState.observe(viewLifecycleOwner, troubleshootingDataUiObserver)
        eventLogViewModel.subscribeToUploadResult()
    }

    private fun onSendClicked(view: View, ) {
        // Read without checking, because the button is only enabled after areCredentialsValid has
        // accepted the same two fields.
        val caseNumber: String = binding.edtCaseNumber.text.toString()
        val accessCode = binding.edtAccessCode.text.toString()

        eventLogViewModel.uploadEventLog(
            CaseCredentials(
                caseNumber = caseNumber,
                accessCode = accessCode
            )
        )
    }

    private val troubleshootingDataUiObserver =
        Observer<TroubleshootingDataUiState> {
            onUploadStateChanged(it)
        }

    private fun onUploadStateChanged(uiState: TroubleshootingDataUiState) {
        // ErrorState shows its message on the access code field, NavigateBack pops one screen, and
        // NavigateToEventLog hides the keyboard before popping back toward eventLogFragment.
        when (uiState) {
            is TroubleshootingDataUiState.ErrorState -> {
                binding.edtAccessCode.error = uiState.errorMessage()
            }
            TroubleshootingDataUiState.NavigateBack -> {
                navController.popBackStack()
            }
            TroubleshootingDataUiState.NavigateToEventLog -> {
                hideKeyboard()
                navController.popBackStackTo(R.id.eventLogFragment, true)
            }
            is TroubleshootingDataUiState.UploadResponse -> {
                val response = "Upload Response " + uiState.message()
            }
            else -> { // nothing to do
            }
        }
    }

    /**
     * Runs on every keystroke in either field. A typo error is only raised when the input is
     * invalid and both fields hold exactly 8 characters, so partial input stays quiet: with an
     * 8-character case number and a 7-character access code the button is disabled but no message
     * is set.
     */
    private fun updateSendButtonState() {
        val caseNumber = binding.edtCaseNumber.text.toString()
        val accessCode = binding.edtAccessCode.text.toString()

        if (eventLogViewModel.areCredentialsValid(caseNumber, accessCode)) {
            binding.btnSendTroubleshootingData.isEnabled = true
            // Clears any earlier typo error once the credentials pass.
            binding.edtAccessCode.error = null
        } else {
            binding.btnSendTroubleshootingData.isEnabled = false
            if (binding.edtAccessCode.text.length == 8 && binding.edtCaseNumber.text.length == 8) {
                val errorMessage = getString(R.string.logUploadErrorTypo)
                eventLogViewModel.setErrorMessage(errorMessage)
            }
        }
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            listener = this,
            titleResId = R.string.logUploadTitle,
            navigationIconResId = R.drawable.ic_arrow_back
        )

        binding.btnSendTroubleshootingData.setOnClickListener {
            onSendClicked(view = it)
        }

        // The fragment itself is the TextWatcher for both fields, so either edit funnels into
        // onTextChanged.
        binding.edtCaseNumber.addTextChangedListener(this)
        binding.edtAccessCode.addTextChangedListener(this)
    }

    override fun onResume() {
        // Resize the window for the keyboard while this screen is shown
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        super.onResume()
    }

    override fun onPause() {
        // Switch back to pan mode when leaving this screen
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // Hides the keyboard so it does not stay open over the next screen.
        hideKeyboard()
        super.onPause()
    }

    override fun onNavigationClick() {
        // The toolbar arrow goes through the base fragment's back handling.
        onBackPressed()
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Only this callback does work; the other two TextWatcher methods are empty.
        updateSendButtonState()
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
