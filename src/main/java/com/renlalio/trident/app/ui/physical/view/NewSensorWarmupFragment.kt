/*
 * Shows the warm-up countdown for a newly applied sensor and the clock time at which it will be
 * ready. Both observers are attached before initiateWarmupTracking starts tracking, so neither the
 * first count nor the completion is missed. WarmupObserver handles the countdown display and
 * completion, while this fragment adds the ready-at time and the alarms-unavailable badge.
 */
package com.renlalio.trident.app.ui.physical.view

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.renlalio.trident.app.binding.NewSensorWarmupBinding
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.sensorapply.viewmodel.NewSensorActivationViewModel
import com.renlalio.trident.app.ui.common.ConsumableEvent
import com.renlalio.trident.app.ui.common.navigation.WarmupObserver
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.freestylelibre3.app.gb.R
import java.util.Date

/**
 * The sensor warm-up countdown. NewSensorActivationViewModel follows the warm-up, WarmupObserver
 * shows the minutes left and goes home once it completes.
 */
class NewSensorWarmupFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Null outside the view's lifetime, so every use goes through safe calls.
     */
    private var binding: NewSensorWarmupBinding? = null
    private val newSensorActivationViewModel by viewModels<NewSensorActivationViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val newBinding = NewSensorWarmupBinding.inflate(inflater, container, false)
        binding = newBinding
        return newBinding.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference to the view hierarchy once the view is gone.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.toolbar?.toolbarLayout?.showImageWithNavigation(
            this,
            R.drawable.ic_toolbar_logo,
            R.drawable.ic_menu
        )

        val warmupObserver = WarmupObserver(this, binding)
        // Each count also moves the time at which the sensor will be ready.
        newSensorActivationViewModel.counterLiveData.observe(
            viewLifecycleOwner,
            Observer<ConsumableEvent<Int>> { minutesEvent ->
                warmupObserver.warmupCountDownObserver.onChanged(minutesEvent)
                showReadyAt(minutesEvent.value)
            }
        )
        newSensorActivationViewModel.getWarmupCompletedLiveData()
            .observe(viewLifecycleOwner, warmupObserver.warmupCompletedObserver)
        newSensorActivationViewModel.initiateWarmupTracking()
    }

    private fun showReadyAt(minutesLeft: Int) {
        // The ready time is recalculated from now at each count. For example, 15 minutes left at
        // 10:00 gives 10:15, formatted in the device's 12- or 24-hour style.
        val readyAt = Date(System.currentTimeMillis() + minutesLeft * 60_000L)
        binding?.warmupSensorReadyAtTextView?.text =
            DateFormat.getTimeFormat(requireContext()).format(readyAt)
    }

    override fun handleAlarmsUnavailableStateChange(alarmConditionFailure: AlarmConditionFailure) {
        // Any failure other than Success shows the badge.
        binding?.alarmUnavailableBadge?.visibility =
            if (alarmConditionFailure == AlarmConditionFailure.Success) View.GONE else View.VISIBLE
    }

    override fun onNavigationClick() {
        // The menu icon opens or closes the navigation drawer rather than going back.
        tridentMainViewModel.shouldToggleDrawer()
    }
}
