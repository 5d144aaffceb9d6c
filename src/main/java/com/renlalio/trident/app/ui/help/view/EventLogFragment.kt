/*
 * Shows the event log as a vertical list, or an empty-state message when there are no entries, and
 * turns clicks on the troubleshooting button into navigation. The EventLogViewModel is shared by
 * the destinations in the help graph, so its state outlives this fragment's view. In
 * onViewCreated, initializeUi wires up the toolbar, list and button and may ask the view model to
 * initialize the log. The fragment then observes uiState and requests loadEventLog, and each state
 * the view model emits is handled in handleUiState.
 */
package com.renlalio.trident.app.ui.help.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.renlalio.trident.app.binding.EventLogBinding
import com.renlalio.trident.app.ui.help.adapter.EventLogAdapter
import com.renlalio.trident.app.help.viewmodel.EventLogViewModel
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.navigateByAction
import com.freestylelibre3.app.gb.R

class EventLogFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {
    private val TAG: String = EventLogFragment::class.java.name
    private lateinit var binding: EventLogBinding
    private val eventLogViewModel: EventLogViewModel by navGraphViewModels(R.id.help_graph)
    private val eventLogAdapter = EventLogAdapter()
    /**
     * Starts true, so initializeEventLog runs only on the first view creation of this fragment
     * instance. A view rebuilt later, for example after returning from the back stack, skips that
     * call.
     */
    private var fromHelpFragment: Boolean = true

    /**
     * Observe and handle the UI states
     */
    private val eventLogUiObserver = Observer { uiState: EventLogViewModel.EventLogUiState -> handleUiState(uiState) }

    /*
    Handle UI state
     */
    private fun handleUiState(uiState: EventLogViewModel.EventLogUiState) {
        // Loaded switches between the list and the empty message. TroubleshootingNavigation comes
        // back from the view model after the button is clicked.
        when (uiState) {
            is EventLogViewModel.EventLogUiState.UploadResponse -> {
                TAG + "Upload Response " + uiState.response
            }
            is EventLogViewModel.EventLogUiState.Loaded -> {
                // Only one of the empty message and the list is visible. The adapter is updated
                // only when there are entries, so an empty result hides the old rows but does not
                // clear them.
                if (uiState.logEvents.isNotEmpty()) {
                    binding.txtEventListEmpty.visibility = View.GONE
                    binding.eventLogRecyclerView.visibility = View.VISIBLE
                    eventLogAdapter.setEventList(uiState.logEvents)
                } else {
                    binding.txtEventListEmpty.visibility = View.VISIBLE
                    binding.eventLogRecyclerView.visibility = View.GONE

                }
            }
            EventLogViewModel.EventLogUiState.TroubleshootingNavigation -> {
                navController.navigateByAction(R.id.troubleShootingDataOPTInFragment)
            }
        }
    }

    /*
    Recycler view for eventLog
     */
    private fun setupRecyclerView() {
        binding.eventLogRecyclerView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Tells RecyclerView that content changes never resize the list view itself, so it can
        // skip a relayout on updates.
        binding.eventLogRecyclerView.setHasFixedSize(true)
        binding.eventLogRecyclerView.adapter = eventLogAdapter
        val verticalDecoration = DividerItemDecoration(
            binding.eventLogRecyclerView.context,
            DividerItemDecoration.VERTICAL
        )
        binding.eventLogRecyclerView.addItemDecoration(verticalDecoration)
    }

    private fun setupTroubleshootingButton() {
        // The click does not navigate directly. Navigation happens only when the view model emits
        // TroubleshootingNavigation through uiState.
        binding.btnTroubleshootingData.setOnClickListener(this::onTroubleshootingClicked)
    }

    /**
     * User clicked on the troubleshooting button
     * @param v: View clicked
     */
    private fun onTroubleshootingClicked(v: View?) {
        eventLogViewModel.onTroubleshootingDataClicked()
    }

    /*
    Initialize UI
     */
    private fun initializeUi() {
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            this,
            R.string.eventLog,
            R.drawable.ic_arrow_back
        )
        setupRecyclerView()
        setupTroubleshootingButton()
        if (fromHelpFragment) {
            eventLogViewModel.initializeEventLog()
            fromHelpFragment = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = EventLogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed and
        // is added once more on each new view, without duplicates.
        eventLogViewModel.uiState.observe(viewLifecycleOwner, eventLogUiObserver)
        // Runs on every view creation, after the observer is attached, while initializeEventLog
        // runs only the first time.
        eventLogViewModel.loadEventLog()
    }

    override fun onNavigationClick() {
        onBackPressed()
    }


}
