/*
 * Lets the user pick grams or servings as the carbohydrate unit during a tutorial, with a seek bar
 * that sets the serving size in half-gram steps, and saves the choice when the tour finishes. The
 * layout is wired in onViewCreated before the fragment observes the shared tour view model and
 * asks it to show this step. Next forwards to the view model, and a completed state sent back
 * through the observer triggers the save on an IO coroutine and then navigation to the app tour
 * graph. Seek bar positions and grams are converted through gramsToProgress and progressToGrams,
 * both anchored at the minimum of the valid serving range.
 */
package com.renlalio.trident.app.ui.tutorials.units.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.binding.FragmentCarbohydratesUnitsTourBinding
import com.renlalio.trident.app.nutrition.settings.NutritionSettings
import com.renlalio.trident.app.settings.constants.AppConstants
import com.renlalio.trident.app.carbs.units.CarbohydrateUnit
import com.renlalio.trident.app.ui.tutorials.units.viewmodel.UnitOfMeasureTourViewModel
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.NavigationUtil
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CarbohydratesTourFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private lateinit var binding: FragmentCarbohydratesUnitsTourBinding
    /**
     * Scoped to the tutorial units graph, so each destination in that graph shares this view model
     * instance and its events.
     */
    private val unitOfMeasureTourViewModel: UnitOfMeasureTourViewModel by navGraphViewModels(R.id.tutorial_units_of_measure_graph)
    private val settingsManager = NutritionSettings
    /**
     * Held as a field so a single instance is registered with the live event.
     */
    private val carbohydratesTourObserver = Observer<UnitOfMeasureTourViewModel.CarbohydratesTourState> { state ->
        onTourStateChanged(state)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentCarbohydratesUnitsTourBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        // Observation starts after initializeUi, so the binding and listeners exist when the first
        // state arrives. It is tied to the view lifecycle, so it stops when the view is destroyed.
        unitOfMeasureTourViewModel.carbohydratesTourLiveEvent_.observe(viewLifecycleOwner, carbohydratesTourObserver)
        unitOfMeasureTourViewModel.showCarbohydratesTour()
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            this, R.string.carbohydrateUnitsTitle, R.drawable.ic_arrow_back
        )
        setupUnitRadioGroup()
        setupServingSizeBar()
        bindNextButton()
        updateNextButton()
    }

    private fun bindNextButton() {
        binding.btnNext.setOnClickListener {
            unitOfMeasureTourViewModel.onCarbohydratesTourContinue()
        }
    }

    /**
     * Every state other than CarbohydratesTourCompleted is ignored.
     */
    private fun onTourStateChanged(state: UnitOfMeasureTourViewModel.CarbohydratesTourState) {
        when (state) {
            UnitOfMeasureTourViewModel.CarbohydratesTourState.CarbohydratesTourCompleted -> {
                // The save runs in a launched coroutine, so the navigation below is issued without
                // waiting for it to finish.
                processSaveCarbohydratesUnits()
                NavigationUtil.navigateToTutorialAppTourGraph(
                    navController,
                    "WELCOME_TUTORIAL_FRAGMENT",
                )
            }

            else -> Unit
        }
    }

    private fun processSaveCarbohydratesUnits() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                applySelectedUnit()
            }
        }
    }

    /**
     * Reads the radio group when the coroutine runs. With no button checked, neither branch
     * matches and nothing is saved. Choosing grams leaves any stored serving size as it was.
     */
    private fun applySelectedUnit() {
        when (binding.radioGroup.checkedRadioButtonId) {
            R.id.grams -> {
                settingsManager.setCarbUnit(CarbohydrateUnit.GRAMS)
            }

            R.id.servings -> {
                settingsManager.setCarbUnit(CarbohydrateUnit.SERVINGS)
                // Save the selected serving size (from the SeekBar)
                val selectedGrams = progressToGrams(binding.servingSizeBar.progress)
                settingsManager.setServingSize(selectedGrams)
            }
        }
    }

    private fun setServingControlsEnabled(isEnabled: Boolean) {
        binding.txtServingSize.isEnabled = isEnabled
        binding.servingSizeBar.isEnabled = isEnabled
        binding.txtServingSizeMessage.isEnabled = isEnabled
    }

    private fun updateNextButton() {
        // RadioGroup reports -1 when no button is checked, so Next stays disabled until a unit is
        // picked.
        binding.btnNext.isEnabled = binding.radioGroup.checkedRadioButtonId != -1
    }

    private fun setupUnitRadioGroup() {
        val savedUnit = settingsManager.getCarbUnit()
        // Only the serving controls reflect the saved unit here. No radio button is checked, so
        // the user still has to choose one.
        setServingControlsEnabled(savedUnit == CarbohydrateUnit.SERVINGS)
        binding.radioGroup.setOnCheckedChangeListener { _, checkedId ->
            onUnitChecked(checkedId)
        }
    }

    private fun onUnitChecked(checkedId: Int) {
        when (checkedId) {
            R.id.servings -> {
                setServingControlsEnabled(isEnabled = true)
            }

            R.id.grams -> {
                setServingControlsEnabled(isEnabled = false)
            }
        }
        updateNextButton()
    }

    private fun setupServingSizeBar() {
        val seekBar = binding.servingSizeBar

        // Calculate max and min progress
        val maxGrams = AppConstants.ServingRanges.validRangeServingGrams.maximum.toFloat()
        // Progress counts half-gram steps above the minimum, so the maximum becomes (max − min) ×
        // 2 and the minimum maps to 0.
        val maxProgress = gramsToProgress(maxGrams)
        seekBar.max = maxProgress

        val minGrams = AppConstants.ServingRanges.validRangeServingGrams.minimum.toFloat()
        val minProgress = gramsToProgress(minGrams)
        seekBar.min = minProgress

        // Set the initial progress based on the saved serving size in grams
        val savedServingSize = settingsManager.getServingSize()
        // With no saved size, the bar's progress is not set and the label uses 0, which shows the
        // minimum. A saved size is truncated to a whole step, so the label shows it rounded down
        // to a half gram.
        val progressValue = savedServingSize?.let {
            gramsToProgress(it.toFloat()).also { progress -> seekBar.progress = progress }
        } ?: 0
        binding.txtServingSize.text = getString(R.string.serving_size_in_grams, progressToGrams(progressValue))

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Runs for changes made by the user and by code alike; the value is only saved
                // when the tour completes.
                val grams = progressToGrams(progress)
                binding.txtServingSize.text = getString(R.string.serving_size_in_grams, grams)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    private fun gramsToProgress(grams: Float): Int {
        val stepSize = 0.5f
        val min = AppConstants.ServingRanges.validRangeServingGrams.minimum.toFloat()
        // Truncates toward zero. For example, 12.7 g with a minimum of 5 gives 7.7 / 0.5 = 15.4,
        // which becomes 15. Grams below the minimum give a negative value.
        return ((grams - min) / stepSize).toInt()
    }

    private fun progressToGrams(progress: Int): Float {
        val stepSize = 0.5f
        val min = AppConstants.ServingRanges.validRangeServingGrams.minimum.toFloat()
        // Inverse of gramsToProgress for whole steps.
        return min + (progress * stepSize)
    }
}
