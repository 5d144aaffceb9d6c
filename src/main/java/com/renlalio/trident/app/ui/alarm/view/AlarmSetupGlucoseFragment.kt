/*
 * Shows the settings screen for one glucose alarm and keeps its switches and threshold text in
 * step with the AlarmConfig LiveData of alarmConfigurationViewModel. The alarm is low or high, as
 * args.alarmType picks. onViewCreated sets the title and the below/above wording, then observeUi
 * asks the view model to load the config for this alarm type and repaints the screen on each
 * config it delivers. User input flows back out: the alarm switch goes to switchStatusOn/Off plus
 * analytics, the DND switch saves an updated entity through updateAlarm, and the setup row opens
 * the threshold screen. Code that sets a switch detaches its listener first, so repainting from a
 * config never counts as a user change.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.lifecycle.lifecycleScope

import com.renlalio.trident.app.binding.AlarmSetupBinding
import com.renlalio.trident.app.alarms.AlarmType
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.core.appConfig.AlarmConfig
import com.renlalio.trident.app.nutrition.settings.NutritionSettings
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.AnalyticsManager
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.services.analytics.keys.Properties
import com.renlalio.trident.app.ui.alarm.viewModel.AlarmConfigurationViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar.NavigationClickListener
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.SystemSettingsHelper
import com.renlalio.trident.app.util.TextFormatter
import com.renlalio.trident.app.util.navigateWithDirections
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.Locale

/**
 * Implements NavigationClickListener so that showTitleResWithNavigation can take this fragment as
 * the toolbar listener.
 */
class AlarmSetupGlucoseFragment : AlarmsBaseFragment(), NavigationClickListener {

    private lateinit var binding: AlarmSetupBinding
    val settingsManager = NutritionSettings
    /**
     * Threshold held in mg/dL: setThresholdValueText prints it as is for mg/dL and converts it
     * from MG_PER_DECILITER otherwise. It starts at a default set in onViewCreated for each
     * screen, and a config that carries a threshold replaces it.
     */
    private var curThresholdValue = 0.0
    /**
     * Set once in onViewCreated. Any alarm type other than lowGlucose takes the high-screen path,
     * not only high glucose.
     */
    private var isLowGlucoseScreen = false

    private val analyticsManager: AnalyticsManager by lazy {
        ServiceDirectory.INSTANCE.analyticsManager
    }

    // When false, the next enable of the alarm switch is not logged.
    private var avoidAlarmEnableLogDefaultSelection = false

    /**
     * Runs NavigationClickListener's own default body; the qualified super picks that interface's
     * implementation.
     */
    override fun onActionClick() {
        super<NavigationClickListener>.onActionClick()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = AlarmSetupBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.alarmtoolbar.alarmactionbar.showTitleResWithNavigation(
            this,
            args.menuName,
            R.drawable.ic_arrow_back,
        )

        binding.topText.text = this.requireContext().getText(args.menuName)

        val capitalizeText = TextFormatter.capitalizeWords(getString(R.string.dnd_override_title))
        binding.txtDNDOverRide.text = capitalizeText

        isLowGlucoseScreen = args.alarmType == AlarmType.lowGlucose.rawValue
        if (isLowGlucoseScreen) {
            binding.glucoseValueStateText.text = this@AlarmSetupGlucoseFragment.getString(
                R.string.alarm_config_below)

            curThresholdValue = 70.0
        } else {
            binding.glucoseValueStateText.text = this@AlarmSetupGlucoseFragment.getString(
                R.string.alarm_config_above)
            curThresholdValue = 250.0
        }

        observeUi()
    }

    private fun observeUi() {
        // Must come before observing, so the view model loads the config for this alarm type that
        // the observer below repaints from.
        alarmConfigurationViewModel.initCurrentAlarmConfig(args.alarmType)
        alarmConfigurationViewModel.alarmConfig.observe(viewLifecycleOwner) { alarmConfig ->
            setSoundTone(alarmConfig!!)
            // The threshold is updated before turnUiStatusOn because that call formats the label
            // from curThresholdValue; in the other order the label would show the previous value.
            setThresholdValue(alarmConfig)
            setDndOverrideSwitch(alarmConfig)

            // enabled is compared with true, so a null enabled counts as off. An enabled config
            // clears the flag, so the next switch-on is not logged; a disabled one sets it, so the
            // next switch-on is logged. turnUiStatusOn/Off change the switch with its listener
            // detached, so this repaint logs nothing itself.
            if (alarmConfig.enabled == true) {
                avoidAlarmEnableLogDefaultSelection = false
                turnUiStatusOn()
            } else {
                avoidAlarmEnableLogDefaultSelection = true
                turnUiStatusOff()
            }
        }

        initClickListeners()

        alarmConfigurationViewModel.alarmSetupGlucoseScreenLiveEvent.observe(viewLifecycleOwner) { event ->
            if (event == AlarmConfigurationViewModel.AlarmSetupGlucoseEvent.ShowSignalLossAwareDialog) {
                // The view model is told that the user is aware before the dialog appears. The
                // dialog cannot be cancelled, so it closes only through its OK button.
                alarmConfigurationViewModel.userAwareSignalLossAccept()

                requireContext().showAlertDialog {
                    setMessage(R.string.alarm_config_signal_loss_auto_on)
                    setCancelable(false)
                    setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                        dialog.dismiss()
                    }
                }
            }
        }
    }

    private fun initClickListeners() {
        binding.alarmSwitch.setOnCheckedChangeListener(alarmSwitchCheckedChangeListener)
        binding.dndOverrideSwitch.setOnCheckedChangeListener(dndOverrideSwitchCheckedChangeListener)
        binding.setupAlarmAction.setOnClickListener { onSetupAlarmAction() }
    }

    /**
     * Runs only on user toggles, because every place in this class that sets the switch detaches
     * it first.
     */
    private val alarmSwitchCheckedChangeListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        if (isChecked) {
            switchStatusOn()
            logEnableAlarmStates()
        } else {
            switchStatusOff()
            logDisableAlarmStates()
        }
    }

    /**
     * Records the off state both as a user property and as a toggle event, using the low or high
     * keys that isLowGlucoseScreen selects.
     */
    private fun logDisableAlarmStates() {
        val bundle = Bundle().apply {
            putString("status", "FALSE")
            putString("toggled_to", "OFF")
        }

        if (isLowGlucoseScreen) {
            analyticsManager.property(
                AnalyticsKeys.AlarmsConfigurations.LowGlucoseAlarmSwitch.key,
                "FALSE",
            )

            analyticsManager.event(
                AnalyticsKeys.AlarmsConfigurations.ToggleLowGlucoseAlarm.key,
                bundle,
            )
        } else {
            analyticsManager.property(
                AnalyticsKeys.AlarmsConfigurations.HighGlucoseAlarmSwitch.key,
                "FALSE",
            )

            analyticsManager.event(
                AnalyticsKeys.AlarmsConfigurations.ToggleHighGlucoseAlarm.key,
                bundle,
            )
        }
    }

    private fun logEnableAlarmStates() {
        // Uses up one skipped enable. For example, when a config loads enabled the flag is false,
        // so the first switch-on sets it to true and returns without logging, and a later
        // switch-on is logged.
        if (!avoidAlarmEnableLogDefaultSelection) {
            avoidAlarmEnableLogDefaultSelection = true
            return
        }

        val bundle = Bundle().apply {
            putString("status", "TRUE")
            putString("toggled_to", "ON")
        }

        if (isLowGlucoseScreen) {
            analyticsManager.event(
                AnalyticsKeys.AlarmsConfigurations.ToggleLowGlucoseAlarm.key,
                bundle,
            )

            analyticsManager.property(
                AnalyticsKeys.AlarmsConfigurations.LowGlucoseAlarmSwitch.key,
                "TRUE",
            )
        } else {
            analyticsManager.property(
                AnalyticsKeys.AlarmsConfigurations.HighGlucoseAlarmSwitch.key,
                "TRUE",
            )

            analyticsManager.event(
                AnalyticsKeys.AlarmsConfigurations.ToggleHighGlucoseAlarm.key,
                bundle,
            )
        }
    }

    private val dndOverrideSwitchCheckedChangeListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        onDndOverrideChange(isChecked)
    }

    /**
     * If no config has loaded yet, the value is null and the change is dropped. Otherwise the
     * entity from the current config gets the new overrideDND and is saved on the Default
     * dispatcher, together with tridentMainViewModel.
     */
    private fun onDndOverrideChange(checked: Boolean) {
        alarmConfigurationViewModel.alarmConfig.value?.let { oldAlarmConfig ->
            lifecycleScope.launch(Dispatchers.Default) {
                val updatedAlarm = oldAlarmConfig.toAlarmConfigEntity().apply {
                    overrideDND = checked
                }
                alarmConfigurationViewModel.updateAlarm(updatedAlarm, tridentMainViewModel)
            }
        }
    }

    /**
     * Passes menuName and alarmType so the threshold screen sets up the same alarm.
     */
    private fun onSetupAlarmAction() {
        navController.navigateWithDirections(
            AlarmSetupGlucoseFragmentDirections.actionAlarmGlucoseConfigurationFragmentToAlarmSetupThresholdFragment(
                args.menuName, args.alarmType,
            ),
        )
    }

    @Suppress("unused")
    private fun onSetupSoundAction() {
        if (SystemSettingsHelper.hasStoragePermission(requireContext())) {
            AlarmType.fromRawValue(args.alarmType)?.let { alarmType ->
                navigateToChannelSoundSettingScreen(alarmType)
            }
        } else {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_PERMISSION_CODE,
            )
        }
    }

    /**
     * The listener is detached while isChecked is set, so loading a config does not call
     * onDndOverrideChange and save the config straight back. A null overrideDND shows as off.
     */
    private fun setDndOverrideSwitch(alarmConfig: AlarmConfig) {
        binding.dndOverrideSwitch.setOnCheckedChangeListener(null)
        binding.dndOverrideSwitch.isChecked = alarmConfig.overrideDND ?: false
        binding.dndOverrideSwitch.setOnCheckedChangeListener(dndOverrideSwitchCheckedChangeListener)

        setDndOverrideSwitchText(alarmConfig.overrideDND ?: false)
    }

    /**
     * Besides styling the switch, this sets the low or high override analytics property each time
     * a config is applied, not only when the user changes it.
     */
    private fun setDndOverrideSwitchText(status: Boolean) {
        val bundle = Bundle()

        if (status) {
            if (isLowGlucoseScreen) {
                // property related to the low glucose alarm override.
                ServiceDirectory.INSTANCE.analyticsManager.property(Properties.Alarms.LOW_GLUCOSE_ALARM_OVERRIDE.key, "TRUE")
            } else {
                // property related to the high glucose alarm override.
                ServiceDirectory.INSTANCE.analyticsManager.property(Properties.Alarms.HIGH_GLUCOSE_ALARM_OVERRIDE.key, "TRUE")
            }

            binding.dndOverrideSwitch.text = getString(R.string.alarm_config_on)
            binding.dndOverrideSwitch.setTextColor(resources.getColor(R.color.theme_primary_text_accent))
        } else {
            if (isLowGlucoseScreen) {
                // property related to the low glucose alarm override.
                ServiceDirectory.INSTANCE.analyticsManager.property(Properties.Alarms.LOW_GLUCOSE_ALARM_OVERRIDE.key, "FALSE")
            } else {
                // property related to the high glucose alarm override.
                ServiceDirectory.INSTANCE.analyticsManager.property(Properties.Alarms.HIGH_GLUCOSE_ALARM_OVERRIDE.key, "FALSE")
            }

            binding.dndOverrideSwitch.text = getString(R.string.alarm_config_off)
            binding.dndOverrideSwitch.setTextColor(resources.getColor(R.color.gray_medium))
        }
    }

    private fun setSoundTone(alarmConfig: AlarmConfig) {
        val alarmToneList: Array<String> = resources.getStringArray(R.array.alarmToneList)
        // A soundType of 0 picks the first tone name in alarmToneList and any other value picks
        // the second, so the array needs at least two entries.
        val soundTone = if (alarmConfig.soundType == 0) {
            alarmToneList[0]
        } else {
            alarmToneList[1]
        }

        binding.alarmToneTextView.text = soundTone
    }

    private fun setThresholdValue(alarmConfig: AlarmConfig) {
        // A null threshold keeps the current value. The fraction is dropped, so a stored 70.9
        // becomes 70.0.
        alarmConfig.threshold?.let { threshold ->
            curThresholdValue = threshold.toInt().toDouble()
        }
    }

    /**
     * Reads the unit on the Default dispatcher, then formats back on lifecycleScope's main
     * dispatcher. For mg/dL the value prints as a whole number, so 250.0 gives "250". Otherwise it
     * is converted to mmol/L and printed with one decimal, using the default locale's decimal
     * separator. The unit label follows after a space.
     */
    private fun setThresholdValueText() = lifecycleScope.launch {
        val currentGlucoseUnit = withContext(Dispatchers.Default) {
            settingsManager.glucoseUnit
        }

        val formattedValue = if (currentGlucoseUnit == GlucoseUnit.MG_PER_DECILITER) {
            curThresholdValue.toInt().toString()
        } else {
            String.format(
                "%.1f",
                GlucoseUnit.MMOL_PER_LITER.convert(
                    curThresholdValue,
                    GlucoseUnit.MG_PER_DECILITER,
                ),
            )
        }

        binding.glucoseValueTextView.text = String.format(
            Locale.getDefault(),
            "%s %s",
            formattedValue,
            DeviceInfo.getGlucoseUnitLabel(context, currentGlucoseUnit),
        )
    }

    /**
     * Hides the action row; the threshold label is not refreshed while the alarm is off.
     */
    private fun turnUiStatusOff() {
        binding.alarmSwitch.setOnCheckedChangeListener(null)
        binding.alarmSwitch.isChecked = false
        binding.alarmSwitch.setOnCheckedChangeListener(alarmSwitchCheckedChangeListener)
        binding.alarmSwitch.text = getString(R.string.alarm_config_off)
        binding.alarmSwitch.setTextColor(resources.getColor(R.color.gray_medium))
        binding.alarmGlucoseActionView.visibility = View.GONE
    }

    /**
     * Returns the Job that formats the threshold label, so the label is filled in after that
     * coroutine reads the glucose unit, not by the time this returns.
     */
    private fun turnUiStatusOn(): Job {
        binding.alarmSwitch.setOnCheckedChangeListener(null)
        binding.alarmSwitch.isChecked = true
        binding.alarmSwitch.setOnCheckedChangeListener(alarmSwitchCheckedChangeListener)
        binding.alarmSwitch.text = getString(R.string.alarm_config_on)
        binding.alarmSwitch.setTextColor(resources.getColor(R.color.theme_primary_text_accent))
        binding.alarmGlucoseActionView.visibility = View.VISIBLE
        return setThresholdValueText()
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

    /**
     * Opens the sound settings only when the request code matches and the storage permission is
     * now held. An alarmType with no matching AlarmType leaves the screen as it is.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_PERMISSION_CODE && SystemSettingsHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AlarmType.fromRawValue(args.alarmType)?.let { alarmType ->
                navigateToChannelSoundSettingScreen(alarmType)
            }
        }
    }

    companion object {
        /**
         * Request code that onRequestPermissionsResult checks to recognise this fragment's storage
         * permission request.
         */
        const val REQUEST_PERMISSION_CODE = 1010
    }
}
