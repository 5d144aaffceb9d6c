/*
 * Lets the user choose grams or servings as the carbohydrate unit and set a serving size in grams
 * with a SeekBar. onViewCreated calls initializeUi, which sets up the toolbar, then the slider,
 * then the unit radio group, then the save button. The slider works in integer steps that
 * progressToGrams and gramsToProgress map to and from grams. The slider is enabled only while
 * servings is chosen. Nothing is written to NutritionSettings until the save button is pressed.
 */
package com.renlalio.trident.app.ui.settings.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.renlalio.trident.app.binding.FragmentCarbohydratesUnitsSettingsBinding
import com.renlalio.trident.app.carbs.units.CarbohydrateUnit
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.nutrition.settings.NutritionSettings
import com.renlalio.trident.app.settings.constants.AppConstants.ServingRanges
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.freestylelibre3.app.gb.R

class CarbohydratesSettingsFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

  private lateinit var binding: FragmentCarbohydratesUnitsSettingsBinding
  private val settingsManager = NutritionSettings

  private fun bindSaveButton() {
    // Saves first and then leaves the screen, so the stored values are in place before the
    // previous screen resumes.
    binding.btnSaveCarbohydrates.setOnClickListener {
      saveSelection()
      onBackPressed()
    }
  }

  private fun setupServingSlider() {
    // Both bounds go through the same step mapping, so min is always 0 and max is the number of
    // half-gram steps in the range.
    val maxValue = gramsToProgress(ServingRanges.validRangeServingGrams.maximum.toFloat())
    val minValue = gramsToProgress(ServingRanges.validRangeServingGrams.minimum.toFloat())

    binding.servingSizeBar.apply {
      max = maxValue
      min = minValue
    }

    // With no stored serving size, the bar's progress is left as it is, and the label is built
    // from step 0, which is the minimum gram value.
    val progress = settingsManager.getServingSize()?.let { grams ->
      gramsToProgress(grams).also { binding.servingSizeBar.progress = it }
    } ?: 0

    binding.txtServingSize.text = getString(
      R.string.serving_size_in_grams,
      progressToGrams(progress)
    )

    // Only updates the label while dragging; the value is read back from the bar when saving.
    binding.servingSizeBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
      override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        binding.txtServingSize.text = getString(
          R.string.serving_size_in_grams,
          progressToGrams(progress)
        )
      }

      override fun onStartTrackingTouch(seekBar: SeekBar) {
        /* no-op */
      }
      override fun onStopTrackingTouch(seekBar: SeekBar) {
        /* no-op */
      }
    })
  }

  private fun setControlsEnabled(enabled: Boolean) {
    binding.run {
      txtServingSize.isEnabled = enabled
      servingSizeBar.isEnabled = enabled
      txtServingSizeMessage.isEnabled = enabled
    }
  }

  // each slider step is 0.5 g above the minimum serving size
  private fun progressToGrams(progress: Int): Float =
    ServingRanges.validRangeServingGrams.minimum.toFloat() + (progress * 0.5f)

  /**
   * Truncates toward zero. For example, a stored value 7.3 g above the minimum gives 14.6, which
   * becomes step 14, and that shows as 7.0 g above the minimum.
   */
  private fun gramsToProgress(grams: Float): Int =
    ((grams - ServingRanges.validRangeServingGrams.minimum.toFloat()) / 0.5f).toInt()

  private fun saveSelection() {
    // The serving size is saved whatever unit is selected.
    settingsManager.setServingSize(progressToGrams(binding.servingSizeBar.progress))
    // If no radio button is checked, the stored unit is left unchanged.
    when (binding.radioGroup.checkedRadioButtonId) {
      R.id.grams -> settingsManager.setCarbUnit(CarbohydrateUnit.GRAMS)
      R.id.servings -> settingsManager.setCarbUnit(CarbohydrateUnit.SERVINGS)
    }
  }

  private fun setupUnitSelection() {
    // Any value other than GRAMS or SERVINGS, including none stored, falls back to grams with the
    // slider disabled.
    when (settingsManager.getCarbUnit()) {
      CarbohydrateUnit.GRAMS -> {
        binding.grams.isChecked = true
        setControlsEnabled(false)
      }
      CarbohydrateUnit.SERVINGS -> {
        binding.servings.isChecked = true
        setControlsEnabled(true)
      }
      else -> {
        binding.grams.isChecked = true
        setControlsEnabled(false)
      }
    }
    // The listener is attached after the initial check, so the starting state is applied by the
    // direct setControlsEnabled calls above.
    binding.radioGroup.setOnCheckedChangeListener { _, checkedId ->
      when (checkedId) {
        R.id.grams -> setControlsEnabled(false)
        R.id.servings -> setControlsEnabled(true)
      }
    }
  }

  private fun initializeUi() {
    binding.toolbar.toolbarLayout.showTitleResWithNavigation(
      this,
      R.string.carbohydrateUnitsTitle,
      R.drawable.ic_arrow_back
    )

    setupServingSlider()
    setupUnitSelection()
    bindSaveButton()
  }

  override fun onActionClick() {
    super<AppToolbar.NavigationClickListener>.onActionClick()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    binding = FragmentCarbohydratesUnitsSettingsBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onNavigationClick() {
    onBackPressed()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initializeUi()
  }
}
