package com.renlalio.trident.app.ui.common.navigation

import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.binding.NewSensorWarmupBinding
import com.renlalio.trident.app.ui.common.ConsumableEvent
import com.renlalio.trident.app.util.NavigationUtil
import com.freestylelibre3.app.gb.R

/**
 * Handles warmup countdown and completion events related to sensor activation.
 */
class WarmupObserver(
    private val abbottBaseFragment: AbbottBaseFragment,
    private val binding: NewSensorWarmupBinding?
) {

    /**
     * Triggered when a new sensor countdown event occurs, updating the UI with the remaining minutes.
     */
    val warmupCountDownObserver = Observer<ConsumableEvent<Int>> { minutesEvent ->
        updateWarmupCountDown(minutesEvent)
    }

    /**
     * Triggered when a new sensor completed event occurs, navigating to the homepage if warmup is complete.
     */
    val warmupCompletedObserver = Observer<ConsumableEvent<Boolean>> { sensorWarmupCompleted ->
        handleWarmupCompleted(sensorWarmupCompleted)
    }

    /**
     * Handles the UI updates when the warmup countdown changes.
     */
    private fun updateWarmupCountDown(minutesEvent: ConsumableEvent<Int>) {
        // With no binding, the countdown update is skipped.
        binding?.let {
            // This reads value directly rather than getContent(), unlike handleWarmupCompleted.
            val minutes = minutesEvent.value
            it.warmupTimeTextView.text = minutes.toString()

            // Update the remaining time text accordingly.
            it.warmupTimeRemainingTextView.text = if (minutes == 1) {
                abbottBaseFragment.resources.getString(R.string.minute)
            } else {
                abbottBaseFragment.resources.getString(R.string.minutes)
            }
        }
    }

    /**
     * Handles the navigation when the warm-up is completed.
     */
    private fun handleWarmupCompleted(sensorWarmupCompleted: ConsumableEvent<Boolean>) {
        // Comparing with true means both false and null leave the screen as it is.
        if (sensorWarmupCompleted.getContent() == true) {
            NavigationUtil.navigateToHome(abbottBaseFragment.findNavController())
        }
    }

}
