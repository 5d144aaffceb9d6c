/*
 * Shows and edits the signal loss alarm settings for the alarm type given in the navigation
 * arguments: an on/off switch, a do-not-disturb override switch and the current tone name.
 * observeUi asks the shared alarm configuration view model to load that type, then redraws all
 * three controls from each emitted configuration. While it sets a switch it detaches that switch's
 * listener, so a redraw is not taken as a user change. User toggles flow the other way: the alarm
 * switch calls switchStatusOn or switchStatusOff and logs analytics, and the DND switch writes an
 * updated entity through the view model on the IO dispatcher.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.renlalio.trident.app.alarms.AlarmType
import com.renlalio.trident.app.binding.AlarmSignalLossConfigurationBinding
import com.renlalio.trident.app.core.appConfig.AlarmConfig
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.services.analytics.keys.Properties
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.SystemSettingsHelper
import com.renlalio.trident.app.util.TextFormatter
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AlarmSetupSignalLossFragment : AlarmsBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Set in onCreateView, so every method that touches it must run after that.
     */
    private lateinit var binding: AlarmSignalLossConfigurationBinding

    /**
     * Lets logEnableAlarmStates skip one enable event. The observer sets it false when the stored
     * config is enabled and true when disabled, and a skipped call sets it back to true so later
     * enables are logged.
     */
    private var avoidDefaultSelection = false
    /*
     *  Attaches the listeners for the alarm on/off and DND override switches.
     */
    private fun initClickListeners() {
        binding.alarmSwitch.setOnCheckedChangeListener(alarmSwitchCheckedChangeListener)
        binding.dndOverrideSwitch.setOnCheckedChangeListener(dndOverrideSwitchCheckedChangeListener)
    }

    /**
     * Fires only for user toggles, because the redraw helpers detach it before they set isChecked.
     * In both directions the base-class status method runs before the analytics call.
     */
    private val alarmSwitchCheckedChangeListener: CompoundButton.OnCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                switchStatusOn()
                logEnableAlarmStates()
            } else {
                switchStatusOff()
                logDisableAlarmStates()
            }
        }

    private val dndOverrideSwitchCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { _, isChecked ->
            onDndOverrideChange(isChecked)
        }

    /**
     * Records the switch state as an analytics property and sends a toggle event with status and
     * direction. Unlike enabling, disabling is logged on every call.
     */
    private fun logDisableAlarmStates() {
        val disableParams = Bundle().apply {
            putString("status", "FALSE")
            putString("toggled_to", "OFF")
        }
        ServiceDirectory.INSTANCE.analyticsManager.property(AnalyticsKeys.AlarmsConfigurations.SignalLossAlarmSwitch.key, "FALSE")
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmsConfigurations.ToggleSignalLossAlarm.key, disableParams)
    }

    private fun logEnableAlarmStates() {
        // Example: the stored config was enabled, so the observer left this false. The first
        // enable call only flips it to true and logs nothing, and the next enable call logs.
        if (!avoidDefaultSelection) {
            avoidDefaultSelection = true
            return
        }
        val enableParams = Bundle().apply {
            putString("status", "TRUE")
            putString("toggled_to", "ON")
        }
        ServiceDirectory.INSTANCE.analyticsManager.property(AnalyticsKeys.AlarmsConfigurations.SignalLossAlarmSwitch.key, "TRUE")
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmsConfigurations.ToggleSignalLossAlarm.key, enableParams)
    }

    private fun observeUi() {
        // Loads the config for the argument's alarm type. The observer below then redraws from
        // each emitted config and assumes it is non-null.
        alarmConfigurationViewModel.initCurrentAlarmConfig(args.alarmType)
        alarmConfigurationViewModel.alarmConfig.observe(viewLifecycleOwner) {
            /*
             Set current Alarm status
             */
            setSoundTone(it!!)
            setDndOverrideSwitch(it)
            if (it.enabled == true) {
                avoidDefaultSelection = false
                /*
                 update ui switches on
                 */
                switchUiStatusOn()
            } else {
                avoidDefaultSelection = true
                /*
                 update ui switches off
                 */
                switchUiStatusOff()
            }
        }
        // Listeners are attached after the observer is registered. The redraw helpers also
        // re-attach them, so both paths leave the same listeners in place.
        initClickListeners()
    }

    private fun onDndOverrideChange(checked: Boolean) {
        // With no loaded config the toggle is dropped. Otherwise the config is converted to an
        // entity, its overrideDND is set to the new state, and the update is passed to the view
        // model off the main thread.
        alarmConfigurationViewModel.alarmConfig.value?.let { alarmConfig ->
            lifecycleScope.launch(Dispatchers.IO) {
                with(alarmConfig.toAlarmConfigEntity()) {
                    overrideDND = checked
                    alarmConfigurationViewModel.updateAlarm(this, tridentMainViewModel)
                }
            }
        }
    }

    private fun setDndOverrideSwitch(alarmConfig: AlarmConfig) {
        // Detaching the listener keeps this programmatic set from calling onDndOverrideChange and
        // writing the same value back. A null overrideDND is shown as off.
        binding.dndOverrideSwitch.setOnCheckedChangeListener(null)
        binding.dndOverrideSwitch.isChecked = alarmConfig.overrideDND ?: false
        binding.dndOverrideSwitch.setOnCheckedChangeListener(dndOverrideSwitchCheckedChangeListener)
        setDndOverrideSwitchText(alarmConfig.overrideDND ?: false)
    }

    /**
     * Besides setting the label and colour, this records the override state as an analytics
     * property, so the property is sent on every redraw and not only on user toggles.
     */
    private fun setDndOverrideSwitchText(status: Boolean) {
        val params = Bundle()
        if (status) {
            ServiceDirectory.INSTANCE.analyticsManager.property(Properties.Alarms.SIGNAL_LOSS_ALARM_OVERRIDE.key, "TRUE")
            binding.dndOverrideSwitch.text = getString(R.string.alarm_config_on)
            binding.dndOverrideSwitch.setTextColor(resources.getColor(R.color.theme_primary_text_accent))
        } else {
            ServiceDirectory.INSTANCE.analyticsManager.property(Properties.Alarms.SIGNAL_LOSS_ALARM_OVERRIDE.key, "FALSE")
            binding.dndOverrideSwitch.text = getString(R.string.alarm_config_off)
            binding.dndOverrideSwitch.setTextColor(resources.getColor(R.color.gray_medium))
        }
    }

    private fun setSoundTone(alarmConfig: AlarmConfig) {
        val toneList = resources.getStringArray(R.array.alarmToneList)
        // Only soundType 0 maps to the first tone name; any other value shows the second.
        if (alarmConfig.soundType == 0)
            binding.alarmToneTextView.setText(toneList[0])
        else
            binding.alarmToneTextView.setText(toneList[1])
    }

    private fun switchUiStatusOff() {
        // Uses the same detach, set and re-attach steps as the DND switch, then hides the action
        // view, which is shown only while the alarm is on.
        binding.alarmSwitch.setOnCheckedChangeListener(null)
        binding.alarmSwitch.isChecked = false
        binding.alarmSwitch.setOnCheckedChangeListener(alarmSwitchCheckedChangeListener)
        binding.alarmSwitch.text = getString(R.string.alarm_config_off)
        binding.alarmSwitch.setTextColor(resources.getColor(R.color.gray_medium))
        binding.alarmSignalActionView.isVisible = false
    }

    private fun switchUiStatusOn() {
        binding.alarmSwitch.setOnCheckedChangeListener(null)
        binding.alarmSwitch.isChecked = true
        binding.alarmSwitch.setOnCheckedChangeListener(alarmSwitchCheckedChangeListener)
        binding.alarmSwitch.text = getString(R.string.alarm_config_on)
        binding.alarmSwitch.setTextColor(resources.getColor(R.color.theme_primary_text_accent))
        binding.alarmSignalActionView.isVisible = true
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // storage permission request
            1010 -> {
                // Navigates to the sound settings only if the permission is now held; on a denial
                // the user stays on this screen.
                if (SystemSettingsHelper.hasStoragePermission(requireContext())) {
                    // If AlarmType.fromRawValue returns null, nothing happens.
                    AlarmType.fromRawValue(args.alarmType)?.let {
                        navigateToChannelSoundSettingScreen(it)
                    }
                }
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AlarmSignalLossConfigurationBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    /* Initialize the ui part of view which depends on view creation */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        /*
        Update Title bar with back navigation icon
         */

        binding.alarmtoolbar.alarmactionbar.showTitleResWithNavigation(
            this,
            R.string.alarm_signal_loss,
            R.drawable.ic_arrow_back
        )
        observeUi()
        binding.txtDNDOverRide.text =
            TextFormatter.capitalizeWords(getString(R.string.dnd_override_title))
    }
}
