/*
 * Shows the list of alarm configurations and routes each entry to its setup screen. When the view
 * is created it sets up the toolbar, the list and the click listeners, starts observing the view
 * model, and then asks the view model to load the configurations. Each loaded list replaces the
 * list adapter. Changes in alarm availability show or hide a badge and may open a dialog through
 * the helper, unless the user has just moved to a child screen. Back presses clear the recorded
 * last screen and return to the nav graph.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.trident.app.alarms.AlarmType
import com.renlalio.trident.app.binding.AlarmConfigurationBinding
import com.renlalio.trident.app.core.alarms.AlarmUnavailableDialogHelper
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import com.renlalio.trident.app.core.appConfig.AlarmConfig
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.alarm.adapter.AlarmConfigurationAdapter
import com.renlalio.trident.app.ui.alarm.viewModel.AlarmConfigurationViewModel
import com.renlalio.trident.app.ui.startup.view.LoginFragmentDirections
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.navigateWithDirections
import com.freestylelibre3.app.gb.R

class AlarmScreensConfigurationFragment :
    AlarmsBaseFragment(),
    AppToolbar.NavigationClickListener,
    AlarmConfigurationAdapter.ClickListener {
    /**
     * Records this screen as the last one shown; onDestroy and back presses set it back to null.
     */
    override fun onResume() {
        super.onResume()
        tridentMainViewModel.setLastScreen(AlarmScreensConfigurationFragment::class.java)
    }

    private val TAG: String = AlarmScreensConfigurationFragment::class.java.name

    private lateinit var mRecyclerView: RecyclerView

    private lateinit var binding: AlarmConfigurationBinding
    /**
     * The last availability state handled here. It stays null until the first state change, and
     * the badge click reuses it to reopen the dialog.
     */
    private var currentAlarmConditionFailure: AlarmConditionFailure? = null
    /**
     * Lazy, so the activity is only required on first use, after the fragment is attached.
     */
    private val alarmUnavailableDialogHelper by lazy {
        AlarmUnavailableDialogHelper(
            requireActivity(),
            this
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated here, so the lateinit binding must not be read before onCreateView runs.
        binding = AlarmConfigurationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        alarmUnavailableDialogHelper.dismissDialog()
        tridentMainViewModel.setLastScreen(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.apply {
            toolbar.toolbarLayout.showTitleResWithNavigation(
                this@AlarmScreensConfigurationFragment,
                R.string.alarms,
                R.drawable.ic_menu
            )
            toolbar.toolbarLayout.setAccessibilityContentDescription(0)
        }
        // Must run before setupObservers, because the list observer assigns an adapter to
        // mRecyclerView, which is only set in prepareRecyclerView.
        initializeUi()
        setupObservers()
        // The results arrive later through the LiveData observed in setupObservers.
        requestAllAlarmsConfig()
    }

    private fun initClickListeners() {
        binding.apply {
            btnLearnMore.setOnClickListener {
                // Sets the child-screen flag before navigating, so the next availability change
                // clears the flag instead of opening the dialog.
                alarmConfigurationViewModel.userNavigateToChildScreen()
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmsConfigurations.LearnMore.key)
                navigateToLearnMore()
            }
            alarmUnavailableBadge.setOnClickListener {
                val bundle = Bundle().apply { putString("origin", "alarms_menu") }
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmUpdates.AlarmsUnavailableBanner.key, bundle)
                // If no availability state has been received yet, tapping the badge only logs the
                // analytics event.
                currentAlarmConditionFailure?.let {
                    alarmUnavailableDialogHelper.handleAlarmUnavailableFailure(it)
                }
            }
        }
    }

    private fun initializeUi() {
        prepareRecyclerView()
        initClickListeners()
    }

    private fun navigateToLearnMore() {
        val directionToLearnMoreFragment =
            LoginFragmentDirections.buildDirections(true)
        navController.navigateWithDirections(directionToLearnMoreFragment)
    }

    private fun prepareRecyclerView() {
        mRecyclerView = binding.alarmMenuList
        mRecyclerView.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
    }

    private fun processBackPressed() {
        tridentMainViewModel.setLastScreen(null)
        NavigationUtil.navigateToNavGraph(navController)
    }

    private fun requestAllAlarmsConfig() {
        alarmConfigurationViewModel.loadAllAlarmConfigs()
        // Runs after the load request has been issued; both results come back through view model
        // state.
        alarmConfigurationViewModel.updateFlagIfAtleastOneAlarmEnabled()
    }

    private fun setupObservers() {
        // Each emission builds a new adapter from the full list rather than updating the current
        // one.
        this.alarmConfigurationViewModel.allAlarmConfigurations.observe(
            viewLifecycleOwner,
            { alarmList ->
                mRecyclerView.adapter =
                    AlarmConfigurationAdapter(requireContext(), this, alarmList)
            }
        )
        alarmConfigurationViewModel.alarmScreenNavigateLiveEvent.observe(viewLifecycleOwner, {
            // GotoLearnMore is the only command handled here; any other value is ignored.
            if (it == AlarmConfigurationViewModel.AlarmScreenNavCommand.GotoLearnMore) {
                navigateToLearnMore()
            }
        })
    }

    override fun onActionClick() {
        super.onActionClick()
    }

    override fun onItemSelected(alarmMenuItem: AlarmConfig?) {
        // Sets the child-screen flag even when alarmMenuItem is null or its type matches no
        // branch, in which case nothing is navigated.
        alarmConfigurationViewModel.userNavigateToChildScreen()
        val serializedAlarmType = alarmMenuItem?.alarmType
        when (serializedAlarmType) {
            // Fixed low opens the non-edit setup screen and sends no analytics event, unlike the
            // other three types.
            AlarmType.fixedLowGlucose.rawValue -> {
                val directions = AlarmScreensConfigurationFragmentDirections
                    .actionAlarmConfigurationFragmentToAlarmSetupGlucoseNonEditFragment(
                        R.string.alarm_serious_low_glucose,
                        AlarmType.fixedLowGlucose.rawValue
                    )
                navController.navigateWithDirections(directions)
            }

            AlarmType.lowGlucose.rawValue -> {
                val directions = AlarmScreensConfigurationFragmentDirections
                    .actionAlarmConfigurationFragmentToAlarmSetupGlucoseFragment(
                        R.string.alarm_low_glucose,
                        AlarmType.lowGlucose.rawValue
                    )
                ServiceDirectory.INSTANCE.analyticsManager.event(
                    AnalyticsKeys.AlarmsConfigurations.LowGlucoseAlarm.key
                )
                navController.navigateWithDirections(directions)
            }

            AlarmType.highGlucose.rawValue -> {
                val directions = AlarmScreensConfigurationFragmentDirections
                    .actionAlarmConfigurationFragmentToAlarmSetupGlucoseFragment(
                        R.string.alarm_high_glucose,
                        AlarmType.highGlucose.rawValue
                    )
                ServiceDirectory.INSTANCE.analyticsManager.event(
                    AnalyticsKeys.AlarmsConfigurations.HighGlucoseAlarm.key
                )
                navController.navigateWithDirections(directions)
            }

            AlarmType.signalLoss.rawValue -> {
                val directions =
                    AlarmScreensConfigurationFragmentDirections.actionAlarmConfigurationFragmentToAlarmSetupSignalLossFragment(
                        R.string.alarm_signal_loss,
                        AlarmType.signalLoss.rawValue
                    )
                ServiceDirectory.INSTANCE.analyticsManager.event(
                    AnalyticsKeys.AlarmsConfigurations.SignalLossAlarm.key
                )
                navController.navigateWithDirections(directions)
            }
        }
    }

    override fun onNavigationClick() {
        tridentMainViewModel.shouldToggleDrawer()
    }

    /**
     * For example, two failures of the same subclass that carry different data arrive in turn: the
     * badge stays visible, the second is ignored by the class check, and no second dialog opens.
     */
    override fun handleAlarmsUnavailableStateChange(
        alarmConditionFailure: AlarmConditionFailure
    ) {

        // Success hides the badge and closes any open dialog; every other failure shows the badge.
        if (alarmConditionFailure == AlarmConditionFailure.Success) {
            binding.alarmUnavailableBadge.visibility = View.GONE
            alarmUnavailableDialogHelper.dismissDialog()
        } else {
            binding.alarmUnavailableBadge.visibility = View.VISIBLE
        }

        // Deduplicates by class, not by equality, so a repeated state of the same kind, including
        // Success, stops here.
        if (currentAlarmConditionFailure?.javaClass == alarmConditionFailure.javaClass) {
            return
        }

        currentAlarmConditionFailure = alarmConditionFailure

        // Consumes the flag once, so returning from a child screen records the new state but does
        // not open the dialog.
        if (alarmConfigurationViewModel.userNavigateToChildScreen) {
            alarmConfigurationViewModel.userNavigateToChildScreen = false
            return
        }

        // Reached only for a state whose class differs from the previous one, while the flag is
        // clear.
        alarmUnavailableDialogHelper.handleAlarmUnavailableFailure(alarmConditionFailure)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is tied to this fragment's lifecycle, so it only intercepts back presses
        // while the fragment is active.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }
}
