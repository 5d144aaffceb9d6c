/*
 * Lets the user pick a glucose threshold for a low or high glucose alarm from a NumberPicker, and
 * saves it. onViewCreated sets the title and top text, then observeUi loads the current alarm
 * config, wires the cancel and save buttons and builds the value list. The list holds either whole
 * mg/dL values or mmol/L values times ten, chosen by the stored glucose unit, and the picker's
 * value is an index into that list. Saving reads that index back, converts mmol choices to mg/dL,
 * stores the threshold on the IO dispatcher and then navigates back.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.renlalio.trident.app.binding.AlarmSetupGlucoseThresholdBinding
import com.renlalio.trident.app.alarms.AlarmType
import com.renlalio.trident.app.alarms.GlucoseSettings
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.frameworks.alarms.AlarmManager
import com.renlalio.trident.app.nutrition.settings.NutritionSettings
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.DeviceInfo
import com.freestylelibre3.app.gb.R
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.util.Locale
import kotlin.math.round
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Screen for defining the threshold value of an alarm configuration
 */

class AlarmSetupThresholdFragment : AlarmsBaseFragment(), AppToolbar.NavigationClickListener {

    private lateinit var binding: AlarmSetupGlucoseThresholdBinding
    private val settingsManager = NutritionSettings
    /**
     * Read once, on first access, from NutritionSettings, so a later change to the setting is not
     * seen by this fragment instance.
     */
    private val glucoseUnit: GlucoseUnit? by lazy { settingsManager.glucoseUnit }
    /**
     * A null unit falls back to mg/dL, matching the else branch in prepareThresholdList, so the
     * list that branch fills is the one the other methods read.
     */
    private val isMgdl: Boolean by lazy {
        when (glucoseUnit) {
            GlucoseUnit.MMOL_PER_LITER -> false
            GlucoseUnit.MMOL_PER_LITER_APPROXIMATE -> false
            GlucoseUnit.MG_PER_DECILITER -> true
            null -> true
        }
    }

    private var isLowGlucoseScreen = false
    private var mAlarmsManager: AlarmManager? = AlarmManager.getInstance()

    // VALIDATION VARIABLES
    private var minValue = 0
    private var maxValue = 0
    private var incrementValue = 0
    /**
     * Mmol entries are tenths stored as whole numbers, e.g. 56 stands for 5.6 mmol/L. Only one of
     * these two lists is initialized, and reading the other throws.
     */
    private lateinit var mMmolGlucoseValuesList: List<Int>
    private lateinit var mMgDlGlucoseValuesList: List<Int>
    private var pickerMinValue = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = AlarmSetupGlucoseThresholdBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.alarmtoolbar.pageTitle.setText(args.menuName)
        binding.topText.text = getTopTextByAlarmType(args.alarmType)

        observeUi()
    }

    /**
     * Logs an analytics event for low and high glucose each time it runs. It throws
     * IllegalArgumentException for any alarm type other than the three listed.
     */
    private fun getTopTextByAlarmType(alarmType: Int): String {
        return when (alarmType) {
            AlarmType.lowGlucose.rawValue -> {
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmsConfigurations.LowGlucoseAlarmThreshold.key)
                requireContext().getString(R.string.alarm_config_low_msg)
            }
            AlarmType.highGlucose.rawValue -> {
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmsConfigurations.HighGlucoseAlarmThreshold.key)
                requireContext().getString(R.string.alarm_config_high_msg)
            }
            AlarmType.signalLoss.rawValue -> {
                requireContext().getString(R.string.alarm_config_signal)
            }
            else -> throw IllegalArgumentException()
        }
    }


    /**
     * Listen changes in the UI
     */
    private fun observeUi() {
        alarmConfigurationViewModel.initCurrentAlarmConfig(args.alarmType)
        initListeners()
        prepareThresholdList()
    }


    /**
     * Initialize when the user clicks to action
     */
    private fun initListeners() {

        binding.cancelAction.setOnClickListener {
            onCancelClick()
        }

        binding.saveAction.setOnClickListener {
            onSaveClick()
        }
    }


    /**
     * Prepare list of picker values and update the picker when
     * the alarm config changes
     */
    private fun prepareThresholdList() {

        numberPickerTextSize(binding.glucoseValuePicker)

        // Must be set before the setup calls below, which pick their ranges from it. Any type
        // other than low glucose, signal loss included, gets the high ranges.
        isLowGlucoseScreen = args.alarmType == AlarmType.lowGlucose.rawValue

        when (glucoseUnit) {
            GlucoseUnit.MG_PER_DECILITER -> {
                setupMgdlPickerValues()
            }
            GlucoseUnit.MMOL_PER_LITER -> {
                setupMmolPickerValues()
            }
            GlucoseUnit.MMOL_PER_LITER_APPROXIMATE -> {
                setupMmolPickerValues()
            }
            else -> {
                setupMgdlPickerValues()
            }
        }

        // Runs on each config emission while the view is alive, and the !! throws if a null config
        // is posted. The stored threshold is in mg/dL, and findPosition maps it to an index, which
        // is -1 when no list entry matches.
        alarmConfigurationViewModel.alarmConfig.observe(viewLifecycleOwner) { alarmConfig ->
            val prevValue = alarmConfig!!.threshold

            val values = if (isMgdl) getPickerValuesMgdl() else getPickerValuesMmol()

            binding.glucoseValuePicker.minValue = pickerMinValue
            // The picker works on indices 0 to size-1, so each index lines up with one displayed
            // string and one list entry.
            binding.glucoseValuePicker.maxValue = values.size - 1
            binding.glucoseValuePicker.displayedValues = values.toTypedArray()
            binding.glucoseValuePicker.value = if (prevValue != null) findPosition(prevValue) else pickerMinValue
        }
    }

    private fun getPickerValuesMmol(): MutableList<String> {
        val mmolValues: MutableList<String> = mutableListOf()

        mMmolGlucoseValuesList.forEach {
            mmolValues.add(
                String.format(
                    Locale.getDefault(),
                    "%.1f %s",
                    getMmolDecimalValue(it),
                    DeviceInfo.getGlucoseUnitLabel(context, GlucoseUnit.MMOL_PER_LITER)
                )
            )
        }
        return mmolValues
    }

    /**
     * Divides by ten and keeps one decimal, e.g. 67 becomes 6.7. An integer divided by ten already
     * has one decimal, so HALF_DOWN does not alter it.
     */
    private fun getMmolDecimalValue(mmolX10Value: Int): Double {
        return BigDecimal.valueOf(mmolX10Value.toLong()).divide(BigDecimal.TEN, MathContext.DECIMAL64)
            .setScale(1, RoundingMode.HALF_DOWN).toDouble()
    }

    /**
     * Reverses getMmolDecimalValue, but toInt drops any fraction, so 5.66 gives 56.6 and then 56.
     */
    private fun getMmolX10Value(mmolValue: Double): Int {
        return BigDecimal.valueOf(mmolValue).multiply(BigDecimal.TEN, MathContext.DECIMAL64).toInt()
    }

    private fun getPickerValuesMgdl(): MutableList<String> {
        val mgdlValues: MutableList<String> = mutableListOf()

        mMgDlGlucoseValuesList.forEach {
            mgdlValues.add(
                String.format(
                    Locale.getDefault(),
                    "%s %s",
                    it,
                    DeviceInfo.getGlucoseUnitLabel(context, GlucoseUnit.MG_PER_DECILITER)
                )
            )
        }
        return mgdlValues
    }


    /**
     * This method finds the position into the list given param coming
     * from db already in mmol o mgdl
     *
     * @param prevGlucoseValueMgdl Previous selected glucose value in mmol or mgdl
     */
    private fun findPosition(prevGlucoseValueMgdl: Double): Int {
        // The threshold arrives in mg/dL on both paths. The mg/dL path truncates it to an Int, and
        // a stored value with a fraction such as 72.6 then matches the entry 72 if present.
        return if (isMgdl) {
            findMgdlPosition(prevGlucoseValueMgdl.toInt())
        } else {
            findMmolPosition(prevGlucoseValueMgdl)
        }
    }

    /**
     * This method finds the position into the mmol list given param coming
     * from db in mgdl
     *
     * @param prevValueMgdl Previous selected glucose value in mgdl
     */
    private fun findMmolPosition(prevValueMgdl: Double): Int {
        // Converts the stored mg/dL value to mmol/L, then compares its tenths against each entry.
        // A conversion that lands between two tenths is truncated to the lower one before
        // matching.
        val prevValueMmol = GlucoseUnit.MMOL_PER_LITER_APPROXIMATE.convert(
            prevValueMgdl,
            GlucoseUnit.MG_PER_DECILITER
        )

        for (i in mMmolGlucoseValuesList.indices) {
            if (mMmolGlucoseValuesList[i] == getMmolX10Value(prevValueMmol)) {
                return i
            }
        }
        return -1
    }

    /**
     * This method finds the position into the list given param coming
     * from db already in mgdl
     *
     * @param prevValue Previous selected glucose value in mgdl
     */
    private fun findMgdlPosition(prevValue: Int): Int {
        for (i in mMgDlGlucoseValuesList.indices) {
            if (mMgDlGlucoseValuesList[i] == prevValue) {
                return i
            }
        }
        return -1
    }

    private fun getPickerMinValue() = when {
        isMgdl && isLowGlucoseScreen -> 60
        isMgdl && !isLowGlucoseScreen -> 120
        !isMgdl && isLowGlucoseScreen -> 33
        else -> 67
    }


    private fun onCancelClick() {
        // Literal types 1 and 2 pick the low or high cancel event. Other types log nothing before
        // going back.
        if (args.alarmType == 1) {
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmsConfigurations.CancelLowGlucoseAlarmThreshold.key)
        } else if (args.alarmType == 2) {
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmsConfigurations.CancelHighGlucoseAlarmThreshold.key)
        }
        onBackPressed()
    }

    private fun onSaveClick() {

        // The picker value is an index into whichever list is active, not a glucose value. The
        // superclass call below is also given this index.
        val pickerValue = binding.glucoseValuePicker.value
        if (isMgdl) {
            saveMgdl(pickerValue)
        } else {
            saveMmol(pickerValue)
        }

        if (args.alarmType == 1) {
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmsConfigurations.SaveLowGlucoseAlarmThreshold.key)
        } else if (args.alarmType == 2) {
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmsConfigurations.SaveHighGlucoseAlarmThreshold.key)
        }

        super.onSaveClick(pickerValue)
    }

    private fun saveMgdl(pickerValue: Int) {
        val glucoseValueMgdl = mMgDlGlucoseValuesList[pickerValue].toFloat()

        // Persisting block
        mAlarmsManager?.setGlucoseValue(glucoseValueMgdl)
        alarmConfigurationViewModel.alarmConfig.value?.let {
            // The update runs on Dispatchers.IO, and onBackPressed runs only after it returns,
            // back on the lifecycle scope's main-thread context. If the config is null, nothing is
            // stored and this method does not navigate back.
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    val alarmConfig = it.toAlarmConfigEntity()
                    alarmConfig.threshold = glucoseValueMgdl.toDouble()
                    alarmConfigurationViewModel.updateAlarm(alarmConfig, tridentMainViewModel)
                    alarmConfig
                }
                onBackPressed()
            }
        }
    }

    private fun saveMmol(pickerValue: Int) {
        val glucoseValueMmol = getMmolDecimalValue(mMmolGlucoseValuesList[pickerValue])
        // For example, the entry 56 gives 5.6 mmol/L, which is converted to mg/dL and rounded to a
        // whole number. The threshold is stored in mg/dL, while setGlucoseValue below receives the
        // mmol/L value.
        val mgdlValue = round(
            GlucoseUnit.MG_PER_DECILITER.convert(
                glucoseValueMmol,
                GlucoseUnit.MMOL_PER_LITER_APPROXIMATE
            )
        )

        // Persisting block
        mAlarmsManager?.setGlucoseValue(glucoseValueMmol.toFloat())
        alarmConfigurationViewModel.alarmConfig.value?.let {
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    val alarmConfig = it.toAlarmConfigEntity()
                    alarmConfig.threshold = mgdlValue
                    alarmConfigurationViewModel.updateAlarm(alarmConfig, tridentMainViewModel)
                    alarmConfig
                }
                onBackPressed()
            }
        }
    }

    private fun setupMgdlPickerValues() {
        // Low alarms use steppedRange(60, 100, 5) and high alarms use steppedRange(120, 400, 10),
        // all in mg/dL.
        minValue = if (isLowGlucoseScreen) 60 else 120
        maxValue = if (isLowGlucoseScreen) 100 else 400
        incrementValue = if (isLowGlucoseScreen) 5 else 10

        mMgDlGlucoseValuesList = GlucoseSettings.steppedRange(minValue, maxValue, incrementValue)
    }

    private fun setupMmolPickerValues() {
        // Bounds are in tenths of mmol/L with a step of 0.1, so the low list starts at 3.3 and the
        // high list at 6.7.
        minValue = if (isLowGlucoseScreen) 33 else 67
        maxValue = if (isLowGlucoseScreen) 56 else 222
        incrementValue = 1

        mMmolGlucoseValuesList = GlucoseSettings.steppedRange(minValue, maxValue, incrementValue)
    }

    override fun onActionClick() = super.onActionClick()
    /**
     * Toolbar back navigation leaves without saving and without logging a cancel event.
     */
    override fun onNavigationClick() = onBackPressed()
}
