/*
 * Shows a read-only view of one glucose alarm, chosen by the alarmType navigation argument: the
 * fixed low, low or high glucose alarm. onViewCreated sets the "below" or "above" label and a
 * default threshold, then observeUi asks the view model to load that alarm's config and observes
 * it. Each config it emits overwrites the threshold, sets the tone label and shows or hides the
 * value row, sending analytics for the low and high types. The threshold text is written only when
 * the row is shown, after the glucose unit is read off the main thread.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.renlalio.trident.app.alarms.AlarmType
import com.renlalio.trident.app.binding.AlarmSetupNoEditBinding
import com.renlalio.trident.app.core.appConfig.AlarmConfig
import com.renlalio.trident.app.nutrition.settings.NutritionSettings
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.alarm.viewModel.AlarmConfigurationViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.SystemSettingsHelper
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.TextFormatter
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/*
Read-only setup screen used for:
1. Fixed low glucose setting view
2. Low glucose setting view
3. High glucose setting view
*/
class AlarmSetupGlucoseNonEditFragment : AlarmsBaseFragment(), AppToolbar.NavigationClickListener {


    private val settingsManager: NutritionSettings = NutritionSettings

    private lateinit var binding: AlarmSetupNoEditBinding
    /**
     * Threshold is held in mg/dL, since setThresholdValueText prints it as is for that unit and
     * converts from it otherwise. It starts from a per-type default and is then replaced by the
     * config's value.
     */
    private var curThresholdValue: Double = 0.0
    /**
     * Raw AlarmType value copied from args. turnUiStatusOn and turnUiStatusOff compare it to pick
     * the analytics keys, so it must be set before observeUi starts delivering configs.
     */
    private var alarmType: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AlarmSetupNoEditBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.topActionbar.alarmactionbar.showTitleResWithNavigation(
            this,
            args.menuName,
            R.drawable.ic_arrow_back
        )
        binding.alarmName.text = requireContext().getText(args.menuName)
        binding.txtDNDOverRide.text = TextFormatter.capitalizeWords(getString(R.string.dnd_override_title))


        alarmType = args.alarmType

        // Any other alarmType leaves the label unset and the threshold at 0.0 until a config with
        // a threshold arrives.
        if (alarmType == AlarmType.fixedLowGlucose.rawValue) {
            binding.glucoseValueStateText.text = getString(R.string.alarm_config_below)
            curThresholdValue = 54.0
        } else if (alarmType == AlarmType.lowGlucose.rawValue) {
            binding.glucoseValueStateText.text = getString(R.string.alarm_config_below)
            curThresholdValue = 70.0
        } else if (alarmType == AlarmType.highGlucose.rawValue) {
            binding.glucoseValueStateText.text = getString(R.string.alarm_config_above)

            curThresholdValue = 250.0
        }
        // Called last so that alarmType and the default threshold are in place before the first
        // config is handled.
        observeUi()
    }

    private fun observeUi() {
        // Must run before observing, so that the LiveData carries this alarm type's config.
        alarmConfigurationViewModel.initCurrentAlarmConfig(args.alarmType)
        alarmConfigurationViewModel.alarmConfig.observe(viewLifecycleOwner, { config ->
                setThresholdValue(config!!)
                setSoundTone(config)
                // A null enabled counts as off.
                if (config.enabled == true) {
                    turnUiStatusOn()
                } else {
                    turnUiStatusOff()
                }
        })
        alarmConfigurationViewModel.alarmSetupGlucoseScreenLiveEvent.observe(viewLifecycleOwner, Observer {
            when (it) {
                AlarmConfigurationViewModel.AlarmSetupGlucoseEvent.ShowSignalLossAwareDialog -> {
                    // Acceptance is reported to the view model before the dialog is shown, so it
                    // does not wait for the user to press OK.
                    alarmConfigurationViewModel.userAwareSignalLossAccept()

                    requireContext().showAlertDialog {
                        setMessage(R.string.alarm_config_signal_loss_auto_on)
                        // The dialog cannot be cancelled, so it closes only through the OK button.
                        setCancelable(false)
                        setPositiveButton(getString(R.string.ok)) { dui, _ ->
                            dui.dismiss()
                        }
                    }
                }
            }
        })
    }

    private fun setSoundTone(result: AlarmConfig) {
        val toneList = resources.getStringArray(R.array.alarmToneList)
        // Only a soundType of exactly 0 picks the first tone label. Null and every other value
        // show the second, e.g. soundType 2 shows toneList[1].
        if (result.soundType == null || result.soundType != 0) {
            binding.alarmToneTextView.text = toneList[1]
        } else {
            binding.alarmToneTextView.text = toneList[0]
        }
    }

    private fun setThresholdValue(alarmConfig: AlarmConfig) {
        // The threshold is truncated, not rounded: 72.9 becomes 72 and is stored as 72.0. A null
        // threshold keeps the previous or default value.
        val attrThreshold = alarmConfig.threshold?.toInt()
        attrThreshold?.let {
            curThresholdValue = attrThreshold.toDouble()
        }
    }

    private fun setThresholdValueText() {
        // The unit is read on the IO dispatcher, and the result is applied back on the lifecycle
        // scope's dispatcher, where the binding is touched. The job is cancelled with the
        // fragment's lifecycle.
        lifecycleScope.launch{
            val units = withContext(Dispatchers.IO) {
                settingsManager.glucoseUnit
            }
            var str:String
            // For mg/dL the value is shown as a whole number, e.g. 70.0 gives "70". Otherwise it
            // is converted to mmol/L and formatted to one decimal place with the default locale's
            // separator.
            if (units == GlucoseUnit.MG_PER_DECILITER) {
                str =
                    curThresholdValue.toInt().toString()
            } else {
                str =
                    String.format("%.1f", GlucoseUnit.MMOL_PER_LITER.convert(curThresholdValue, GlucoseUnit.MG_PER_DECILITER))
            }
            val labelRes = DeviceInfo.getGlucoseUnitLabel(context, units)
            // Adding the unit label after the value
            str = String.format(
                Locale.getDefault(),
                "%s %s",
                str,
                labelRes
            )
            binding.glucoseValueTextView.text = str // Setting glucose target in UI
        }
    }


    override fun onActionClick() {
        super.onActionClick()
    }

    private fun turnUiStatusOff() {
        // The same bundle is reused, so the toggle event carries both "status" = "FALSE" and
        // "toggled_to" = "OFF".
        val bundle = Bundle()
        binding.alarmGlucoseActionView.visibility = View.GONE
        if (alarmType == AlarmType.fixedLowGlucose.rawValue) {
            // No analytics for the fixed low glucose alarm
        } else if (alarmType == AlarmType.lowGlucose.rawValue) {
            bundle.putString("status", "FALSE")
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmsConfigurations.LowGlucoseAlarm.key, bundle)

            bundle.putString("toggled_to", "OFF")
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmsConfigurations.ToggleLowGlucoseAlarm.key, bundle)

        } else if (alarmType == AlarmType.highGlucose.rawValue) {
            bundle.putString("status", "FALSE")
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmsConfigurations.HighGlucoseAlarm.key, bundle)

            bundle.putString("toggled_to", "OFF")
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmsConfigurations.ToggleHighGlucoseAlarm.key, bundle)

        }
    }

    private fun turnUiStatusOn() {
        // As in turnUiStatusOff the bundle is shared, so "status" goes into the toggle event too.
        // The switch state is sent as a user property rather than an event.
        val bundle = Bundle()
        binding.alarmGlucoseActionView.visibility = View.VISIBLE
        // Threshold text is refreshed only when the alarm is on. While off, the row is hidden and
        // its text is left as it was.
        setThresholdValueText()
        if (alarmType == AlarmType.fixedLowGlucose.rawValue) {
            // No analytics for the fixed low glucose alarm
        } else if (alarmType == AlarmType.lowGlucose.rawValue) {
            bundle.putString("status", "TRUE")
            ServiceDirectory.INSTANCE.analyticsManager.property(AnalyticsKeys.AlarmsConfigurations.LowGlucoseAlarmSwitch.key, "TRUE")

            bundle.putString("toggled_to", "ON")
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmsConfigurations.ToggleLowGlucoseAlarm.key, bundle)

        } else if (alarmType == AlarmType.highGlucose.rawValue) {
            bundle.putString("status", "TRUE")
            ServiceDirectory.INSTANCE.analyticsManager.property(AnalyticsKeys.AlarmsConfigurations.HighGlucoseAlarmSwitch.key, "TRUE")

            bundle.putString("toggled_to", "ON")
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmsConfigurations.ToggleHighGlucoseAlarm.key, bundle)

        }
    }


    override fun onNavigationClick() {
        onBackPressed()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Moves on to the sound-channel settings only for this request code and only when storage
        // permission is held. An alarm type that fromRawValue cannot map is skipped.
        if (requestCode == 1010) {
            val storagePermission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            if (SystemSettingsHelper.hasPermission(storagePermission)) {
                AlarmType.fromRawValue(args.alarmType)?.let {
                    navigateToChannelSoundSettingScreen(it)
                }
            }
        }
    }
}
