/*
 * Lets the user pick the low and high bounds of the glucose target range on two number pickers, in
 * the unit GlucoseSettings reports, and stores both bounds in mg/dL. Setup runs from onViewCreated
 * through initializeUi and setupUnits, which sets isMgDl and then builds the value and label lists
 * for that unit in a coroutine. Each picker's value is an index into its own list, and the lists
 * hold either whole mg/dL numbers or mmol/L times ten. The change listeners move the other picker
 * so the low index never passes the high one, and the save button converts the selected entries
 * back to mg/dL before leaving.
 */
package com.renlalio.trident.app.ui.settings.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.renlalio.trident.app.alarms.GlucoseSettings
import com.renlalio.trident.app.binding.TargetGlucoseSettingsBinding
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Implements the toolbar listener so the back arrow set in initializeUi reaches onNavigationClick.
 */
class TargetGlucoseSettingsFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * One notch on the mg/dL pickers moves one mg/dL.
     */
    private val MG_PICKER_INCREASE_STEP = 1
    /**
     * Steps are in tenths because mmol/L entries are stored times ten, so 1 here is 0.1 mmol/L.
     */
    private val MMOL_PICKER_INCREASE_STEP_X_10 = 1

    /**
     * Set in setupUnits before any list is built; it decides how entries are labelled, how the
     * saved value is looked up and whether saves convert from mmol/L.
     */
    private var isMgDl = true

    /**
     * The Number lists hold mg/dL integers or mmol/L times ten, and each Text list holds the label
     * at the same index; pickers store indexes into these, so they must be filled before a picker
     * is set up or a save runs.
     */
    private lateinit var lowestValueRangeNumber: List<Int>
    private lateinit var lowestValueRangeText: List<String>
    private lateinit var highestValueRangeNumber: List<Int>
    private lateinit var highestValueRangeText: List<String>

    /**
     * Selects which list the index lookups search.
     */
    private enum class RangeType {
        High,
        Low
    }

    /**
     * Both mmol/L variants share one picker setup, and the save button is wired after either
     * branch launches its coroutine.
     */
    private fun setupUnits() {
        when (val glucoseUnit = GlucoseSettings.glucoseUnit) {
            GlucoseUnit.MG_PER_DECILITER -> {
                isMgDl = true
                binding.units.text = glucoseUnit.getLabel(requireContext())
                setupMgPickers()
            }
            GlucoseUnit.MMOL_PER_LITER_APPROXIMATE, GlucoseUnit.MMOL_PER_LITER -> {
                isMgDl = false
                binding.units.text = glucoseUnit.getLabel(requireContext())
                setupMmolPickers()
            }
        }
        setupSaveButton()
    }

    private fun setupSaveButton() {
        binding.btnReportSettingsSave.setOnClickListener {
            // Both saves read the pickers, so they run on the main thread before onBackPressed.
            lifecycleScope.launch {
                saveLowestRange()
                saveHighestRange()
                onBackPressed()
            }
        }
    }

    /**
     * Compares picker indexes, not values. If the lists run from 70 and 71 in steps of one, equal
     * indexes leave low one step under high: with high at index 10 (81 mg/dL) and low at 12, low
     * moves to index 10, which is 80 mg/dL.
     */
    private fun keepLowAtOrBelowHigh() {
        val high = binding.reportRangeHigh.value
        if (high <= binding.reportRangeLow.value) {
            binding.reportRangeLow.value = high
            binding.reportRangeLow.invalidate()
        }
    }

    /**
     * Mirror of keepLowAtOrBelowHigh: when the low index reaches the high index, high takes the
     * same index, which lands one step above the low value.
     */
    private fun keepHighAtOrAboveLow() {
        val high = binding.reportRangeHigh.value
        val low = binding.reportRangeLow.value
        if (low >= high) {
            binding.reportRangeHigh.value = low
            binding.reportRangeHigh.invalidate()
        }
    }




    /**
     * Turns a times-ten integer into a one-decimal mmol/L value, e.g. 39 becomes 3.9; dividing an
     * integer by ten is already exact to one place, so the scale step leaves the number unchanged.
     */
    private fun getMmolDecimalValue(mmolX10Value: Int): Double {
        return BigDecimal.valueOf(mmolX10Value.toLong())
            .divide(BigDecimal.TEN, MathContext.DECIMAL64)
            .setScale(1, RoundingMode.HALF_DOWN).toDouble()
    }

    /**
     * Inverse of getMmolDecimalValue; toInt drops any fraction left after multiplying, so 3.88
     * gives 38, not 39.
     */
    private fun getMmolX10Value(mmolValue: Double): Int {
        return BigDecimal.valueOf(mmolValue)
            .multiply(BigDecimal.TEN, MathContext.DECIMAL64).toInt()
    }




    /**
     * Sets the toolbar title and back arrow with this fragment as the listener, then builds the
     * pickers.
     */
    private fun initializeUi() {
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            this,
            R.string.report_settings,
            R.drawable.ic_arrow_back
        )
        setupUnits()
    }

    /**
     * Returns the position of an exact mg/dL match in the chosen list, or -1 when the saved value
     * is not in it.
     */
    private fun indexOfMgValue(value: Int, rangeType: RangeType): Int {
        return when (rangeType) {
            RangeType.Low -> lowestValueRangeNumber
            RangeType.High ->highestValueRangeNumber
        }.indexOfFirst { it == value }
    }

    /**
     * Converts the saved mg/dL value to mmol/L and truncates it to tenths, so the result is -1
     * unless that tenth lies in the chosen list.
     */
    private fun indexOfMmolValue(value: Int, rangeType: RangeType): Int {
        val mmolValue = GlucoseUnit.MMOL_PER_LITER_APPROXIMATE
            .convert(value, GlucoseUnit.MG_PER_DECILITER)
        val x10Value = getMmolX10Value(mmolValue)

        return when (rangeType) {
            RangeType.Low -> lowestValueRangeNumber
            RangeType.High ->highestValueRangeNumber
        }.indexOfFirst { it == x10Value }
    }

    /**
     * Labels use the device locale, so the decimal separator may be a comma.
     */
    private fun formatRangeValue(value: Int): String {
        return if (isMgDl) {
            value.toString()
        } else {
            val mmolValue = getMmolDecimalValue(value)
            String.format(Locale.getDefault(), "%.1f", mmolValue)
        }
    }

    /**
     * In both branches the argument is a saved mg/dL value; only the lookup differs.
     */
    private fun indexOfRangeValue(value: Int, rangeType: RangeType) = if (isMgDl) {
        indexOfMgValue(value, rangeType)
    } else {
        indexOfMmolValue(value, rangeType)
    }

    /**
     * In mmol/L mode the selected times-ten entry becomes a decimal, is converted to mg/dL and is
     * rounded to the nearest whole number before storing.
     */
    private fun saveHighestRange() {
        GlucoseSettings.setMaxGlucoseRange(
            if (isMgDl) {
                highestValueRangeNumber[binding.reportRangeHigh.value]
            } else {
                GlucoseUnit.MG_PER_DECILITER.convert(
                    getMmolDecimalValue(highestValueRangeNumber[binding.reportRangeHigh.value]),
                    GlucoseUnit.MMOL_PER_LITER_APPROXIMATE
                ).roundToInt()
            }
        )
    }

    /**
     * Same conversion as saveHighestRange, applied to the low picker.
     */
    private fun saveLowestRange() {
        GlucoseSettings.setMinGlucoseRange(
            if (isMgDl) {
                lowestValueRangeNumber[binding.reportRangeLow.value]
            } else {
                GlucoseUnit.MG_PER_DECILITER.convert(
                    getMmolDecimalValue(lowestValueRangeNumber[binding.reportRangeLow.value]),
                    GlucoseUnit.MMOL_PER_LITER_APPROXIMATE
                ).roundToInt()
            }
        )
    }

    private fun setupHighPicker(maxGlucoseRange: Int) {        // setup high glucose picker
        // The label array has one entry per index from 0 to maxValue, so the picker shows text
        // instead of raw indexes; the starting index comes from the saved mg/dL maximum.
        binding.reportRangeHigh.displayedValues = highestValueRangeText.toTypedArray()
        binding.reportRangeHigh.minValue = 0
        binding.reportRangeHigh.maxValue = highestValueRangeNumber.size - 1
        numberPickerTextSize(binding.reportRangeHigh)
        binding.reportRangeHigh.value = indexOfRangeValue(maxGlucoseRange, RangeType.High)
        binding.reportRangeHigh.setOnValueChangedListener { _, _, _ ->
            // move lower picker if new high glucose(collision)
            keepLowAtOrBelowHigh()
        }
    }

    private fun setupLowPicker(minGlucoseRange: Int) {
        // The lowest lists must be assigned before this runs, because both the labels and the
        // index lookup read them.
        binding.reportRangeLow.displayedValues = lowestValueRangeText.toTypedArray()
        binding.reportRangeLow.minValue = 0
        binding.reportRangeLow.maxValue = lowestValueRangeNumber.size - 1
        numberPickerTextSize(binding.reportRangeLow)
        binding.reportRangeLow.value = indexOfRangeValue(minGlucoseRange, RangeType.Low)
        binding.reportRangeLow.setOnValueChangedListener { _, _, _ ->
            // move high picker if new low glucose(collision)
            keepHighAtOrAboveLow()
        }
    }

    private fun setupMgPickers() {
        // The coroutine runs on the main thread, and only the pair of settings reads moves to the
        // IO dispatcher.
        lifecycleScope.launch {
            // get saved glucose range
            val (minGlucoseRange, maxGlucoseRange) = withContext(Dispatchers.IO) {
                Pair(
                    GlucoseSettings.minGlucoseRangeMg,
                    GlucoseSettings.maxGlucoseRangeMg
                )
            }
            // setup picker with lower values
            lowestValueRangeNumber = GlucoseSettings.steppedRange(
                70,
                179,
                MG_PICKER_INCREASE_STEP
            )
            lowestValueRangeText = lowestValueRangeNumber.map { formatRangeValue(it) }
            val initialMinGlucoseRange = GlucoseSettings.minGlucoseRangeMg
            setupLowPicker(GlucoseSettings.minGlucoseRangeMg)
            // The high list spans 71 to 180, one step above the low list's 70 to 179, which the
            // collision listeners rely on.
            highestValueRangeNumber = GlucoseSettings.steppedRange(
                71,
                180,
                MG_PICKER_INCREASE_STEP
            )
            highestValueRangeText = highestValueRangeNumber.map { formatRangeValue(it)}
            val initialMaxGlucoseRange = GlucoseSettings.maxGlucoseRangeMg
            setupHighPicker(GlucoseSettings.maxGlucoseRangeMg)
        }
    }

    private fun setupMmolPickers() {
        lifecycleScope.launch {

            // Bounds in tenths of mmol/L come from converting 70 and 180 mg/dL and truncating, so
            // these lists cover the same span as the mg/dL pickers.
            val minGlucoseRange = GlucoseUnit.MMOL_PER_LITER_APPROXIMATE
                .convert(70.0, GlucoseUnit.MG_PER_DECILITER)
                .let { getMmolX10Value(it) }

            val maxGlucoseRange = GlucoseUnit.MMOL_PER_LITER_APPROXIMATE
                .convert(180.0, GlucoseUnit.MG_PER_DECILITER)
                .let { getMmolX10Value(it) }

            val (minGlucoseX10Range, maxGlucoseX10Range) = withContext(Dispatchers.IO) {
                Pair(
                    GlucoseSettings.minGlucoseRangeMg,
                    GlucoseSettings.maxGlucoseRangeMg
                )
            }

            // As in mg/dL, the low list stops one tenth below the top and the high list starts one
            // tenth above the bottom.
            lowestValueRangeNumber = GlucoseSettings.steppedRange(
                minGlucoseRange,
                maxGlucoseRange - 1,
                MMOL_PICKER_INCREASE_STEP_X_10
            )
            lowestValueRangeText = lowestValueRangeNumber.map { formatRangeValue(it) }
            val initialMinGlucoseRange = GlucoseSettings.minGlucoseRangeMg
            setupLowPicker(GlucoseSettings.minGlucoseRangeMg)
            highestValueRangeNumber = GlucoseSettings.steppedRange(
                minGlucoseRange + 1,
                maxGlucoseRange,
                MMOL_PICKER_INCREASE_STEP_X_10
            )
            highestValueRangeText = highestValueRangeNumber.map {
                formatRangeValue(it)
            }
            val initialMaxGlucoseRange = GlucoseSettings.maxGlucoseRangeMg
            setupHighPicker(GlucoseSettings.maxGlucoseRangeMg)
        }
    }

    /**
     * Assigned in onCreateView; every setup method reads it, which is why setup starts from
     * onViewCreated.
     */
    private lateinit var binding: TargetGlucoseSettingsBinding

    override fun onActionClick() {
        // The qualified call selects the toolbar listener's version of onActionClick.
        super<AppToolbar.NavigationClickListener>.onActionClick()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = TargetGlucoseSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onNavigationClick() {
        // The back arrow leaves without saving either bound.
        onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
    }
}
