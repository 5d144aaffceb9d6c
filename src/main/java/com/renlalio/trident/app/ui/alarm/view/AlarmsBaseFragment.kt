/*
 * Base for alarm screens, giving subclasses navigation args, a view model shared across the alarms
 * navigation graph and alarm helpers. For high glucose, low glucose and signal loss alarms, it
 * sets a custom tone in a coroutine and opens that alarm's notification channel settings. Switch
 * toggles take the current alarm config, set its enabled flag and save it through the view model,
 * holding the calling thread until the save returns.
 */
package com.renlalio.trident.app.ui.alarm.view

import com.renlalio.trident.app.alarms.AlarmType
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.core.appConfig.AlarmConfig
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.alarm.viewModel.AlarmConfigurationViewModel
import com.renlalio.trident.app.util.AlarmSoundUtils
import com.renlalio.trident.app.util.NotificationUtils
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Base Fragment for alarms screens
 * */
open class AlarmsBaseFragment : AbbottBaseFragment() {
    protected val args: AlarmSetupGlucoseFragmentArgs by navArgs()
    open fun onSaveClick(saveWhat: Any) {}
    /**
     * Scoped to the alarms graph, so fragments in that graph get the same view model instance and
     * see the same alarmConfig.
     */
    protected val alarmConfigurationViewModel: AlarmConfigurationViewModel by navGraphViewModels(R.id.alarms_graph)
    protected fun navigateToChannelSoundSettingScreen(alarmType: AlarmType) {
        when (alarmType) {
            AlarmType.highGlucose -> {
                // The tone is set in a launched coroutine, so the channel settings screen opens
                // without waiting for it to finish.
                lifecycleScope.launch {
                    AlarmSoundUtils.setCustomTone(requireContext(), getString(R.string.alarm_high_glucose), R.raw.high_alarm_custom_tone)
                }
                NotificationUtils.openChannelSettings(requireContext(), "High Glucose Notification Channel ID")
            }

            AlarmType.lowGlucose -> {
                lifecycleScope.launch {
                    AlarmSoundUtils.setCustomTone(requireContext(), getString(R.string.alarm_low_glucose), R.raw.low_alarm_custom_tone)

                }
                NotificationUtils.openChannelSettings(requireContext(), "Low Glucose Notification Channel ID")
            }

            AlarmType.signalLoss -> {
                lifecycleScope.launch {
                    AlarmSoundUtils.setCustomTone(requireContext(), getString(R.string.alarm_signal_loss), R.raw.signal_loss_alarm_custom_tone)
                }
                NotificationUtils.openChannelSettings(requireContext(), "Signal Loss Notification Channel ID")
            }
            else -> {}
        }
    }

    open fun switchStatusOff() {
        // If alarmConfig holds no value, nothing is saved.
        alarmConfigurationViewModel.alarmConfig.value?.let { updateSwitchStatus(it, false) }
    }

    open fun switchStatusOn() {
        alarmConfigurationViewModel.alarmConfig.value?.let { updateSwitchStatus(it, true) }
    }

    private fun updateSwitchStatus(existingAlarm: AlarmConfig, isChecked: Boolean) {
        val updatedAlarm = existingAlarm.toAlarmConfigEntity()
        // runBlocking waits on join, so the caller does not continue until updateAlarm has
        // returned on the IO dispatcher.
        runBlocking {
            GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.IO) {
                    updatedAlarm.enabled = isChecked
                    alarmConfigurationViewModel.updateAlarm(updatedAlarm, tridentMainViewModel)
                }
            }.join()
        }
    }
}
