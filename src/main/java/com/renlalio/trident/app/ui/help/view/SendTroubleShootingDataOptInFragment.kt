/*
 * Shows an opt-in screen for sending troubleshooting data: button taps call into a view model
 * shared across the help navigation graph, and the UI states it emits drive navigation.
 * onViewCreated builds the toolbar and button listeners, starts observing uiState, then calls
 * load(). Accept and privacy taps reach navigation only through those emitted states, while
 * decline and the toolbar back arrow leave the screen directly.
 */
package com.renlalio.trident.app.ui.help.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.binding.SendTroubleshootingDataOptinBinding
import com.renlalio.trident.app.help.viewmodel.EventLogViewModel
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.navigateByAction
import com.freestylelibre3.app.gb.R

class SendTroubleShootingDataOptInFragment : AbbottBaseFragment(),
    AppToolbar.NavigationClickListener {
    private lateinit var binding: SendTroubleshootingDataOptinBinding
    /**
     * Scoped to the help_graph back stack entry, so other destinations in that graph get this same
     * instance.
     */
    private val eventLogViewModel: EventLogViewModel by navGraphViewModels(R.id.help_graph)
    private val troubleshootingOptinUiObserver =
        Observer<EventLogViewModel.TroubleshootingOptInUiState> { onUiStateChanged(it) }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        binding = SendTroubleshootingDataOptinBinding.inflate(inflater, container, false)
        return binding.root
    }

    private fun setupAcceptButton() {
        binding.btnAccept.setOnClickListener { onAcceptClicked(it) }
    }

    private fun onAcceptClicked(view: View) {
        eventLogViewModel.accept()
    }

    private fun setupPrivacyButton() {
        binding.btnViewPrivacyNotice.setOnClickListener { onPrivacyClicked(it) }
    }

    private fun onPrivacyClicked(view: View) {
        eventLogViewModel.showPrivacyNotice()
    }

    private fun setupDeclineButton() {
        binding.btnDecline.setOnClickListener{onDeclineClicked(it)}
    }

    /**
     * Declining tells the view model nothing; it only leaves the screen.
     */
    private  fun onDeclineClicked(view: View) {
        onBackPressed()
    }

    private fun onUiStateChanged(state: EventLogViewModel.TroubleshootingOptInUiState){
        // Any state not matched below, including whatever load() may emit, leaves the screen
        // unchanged.
        when (state) {
            EventLogViewModel.TroubleshootingOptInUiState.ShowPrivacyNoticeState -> {
                // Opens the privacy notice scrolled to the diagnostic data section
                val bundle = bundleOf("anchorString" to "#+Diagnostic_Data_Use")
                navController.navigateByAction(R.id.dataOPTInFragment_To_PrivacyNoticeFragment, bundle)
            }
            EventLogViewModel.TroubleshootingOptInUiState.NavigateToTroubleshootingDataState -> {
                navController.navigateByAction(R.id.dataOPTInFragment_To_SendTroubleshootingDataFragment)
            }
            else -> {}
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()

        // Tied to viewLifecycleOwner, so states stop arriving after the view is destroyed and
        // never touch a stale binding or navController.
        eventLogViewModel.uiState.observe(viewLifecycleOwner, troubleshootingOptinUiObserver)
        eventLogViewModel.load()
    }

    private fun initializeUi() {
        // Passing this as the listener routes the back arrow to onNavigationClick.
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            this,
            R.string.logUploadTitle,
            R.drawable.ic_arrow_back
        )

        setupPrivacyButton()
        setupDeclineButton()
        setupAcceptButton()
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

}
