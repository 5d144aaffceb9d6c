/*
 * Drives the unit-of-measure tutorial screens. The start methods record the current stage in
 * UnitOfMeasureTourStore, and state changes are emitted through private LiveEvents exposed as
 * read-only LiveData. The entry point is chosen from the app configuration, and a selected unit
 * goes to NutritionSettings. Both the fixed and the select paths trigger an alarm engine reset
 * guarded by a flag shared on Bootstrapper. Finishing the carbohydrates tour marks units complete
 * on AccountManager and picks the next startup stage.
 */
package com.renlalio.trident.app.ui.tutorials.units.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.nutrition.settings.NutritionSettings
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.ui.tutorials.units.model.UnitOfMeasurementInfo
import com.renlalio.trident.app.ui.tutorials.units.model.UnitOfMeasureTourStore
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UnitOfMeasureTourViewModel: ViewModel()
{
    /**
     * Emitted by emitUnitOfMeasureTourEntryPoint so the view can choose between the single-unit
     * and both-units paths.
     */
    sealed class EntryPointState {
        object EntryPointStateSingleUnit: EntryPointState()
        object EntryPointStateBothUnits: EntryPointState()
        object EntryPointStateUnused: EntryPointState()
    }

    sealed class FixedTourState {
        object FixedTourStateReset: FixedTourState()
        class FixedTourStateWithInfo(val unitOfMeasurementInfo: UnitOfMeasurementInfo): FixedTourState()
    }

    sealed class SelectTourState {
        object SelectTourStateReset: SelectTourState()
        object SelectTourStateCompleted: SelectTourState()
    }

    sealed class CarbohydratesTourState {
        object CarbohydratesTourCompleted: CarbohydratesTourState()
    }

    private val settingsUiManager by lazy { NutritionSettings }
    private val startUpManager = StartUpNavigator

    private val _unitOfMeasureTourEntryPointLiveEvent = LiveEvent<EntryPointState>()
    private val _fixedUnitOfMeasureTourLiveEvent = LiveEvent<FixedTourState>()
    private val _selectUnitOfMeasureTourLiveEvent = LiveEvent<SelectTourState>()
    private val libreAccountManager = AccountManager
    private val unitOfMeasureTourManager = UnitOfMeasureTourStore
    private val carbohydratesTourLiveEvent = LiveEvent<CarbohydratesTourState>()

    private val MG_PER_DECILITER_CONFIG_KEY = "mg"
    private val MMOL_PER_LITER_CONFIG_KEY = "mmol"
    private val MMOL_MG_CONFIG_VALUE = "both"

    /**
     * Reads the configuration on each access; any value other than exactly mg or mmol, for example
     * MMOL, becomes both. The cast fails if the stored value is not a String.
     */
    private val unitOfMeasureCode
        get() = (AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.UnitOfMeasure.toString()) as String)
            .let { code ->
                when(code) {
                    MG_PER_DECILITER_CONFIG_KEY -> "mg"
                    MMOL_PER_LITER_CONFIG_KEY -> "mmol"
                    else -> MMOL_MG_CONFIG_VALUE
                }
            }

    private val settingsUiManagerNonLazy get() = settingsUiManager

    /**
     * The flag is set inside the coroutine before resetEngine runs, so a failed reset still leaves
     * it true; GlobalScope keeps the work running after this ViewModel is cleared.
     */
    private fun resetAlarmEngineIfNeeded() {
        if (!Bootstrapper.isAlarmEngineReset) {
            GlobalScope.launch {
                Bootstrapper.isAlarmEngineReset = true
                Bootstrapper.alarmManager.resetEngine()
            }
        }
    }

    /**
     * Only persists the stage; no event is emitted here.
     */
    fun showCarbohydratesTour() {
        unitOfMeasureTourManager.setUnitOfMeasureTourStage(UnitOfMeasureTourStore.UnitOfMeasureTourStage.NavigateCarbohydratesTourFragment)
    }

    /**
     * Unrecognized configuration values resolve to both, so they also produce
     * EntryPointStateBothUnits.
     */
    fun emitUnitOfMeasureTourEntryPoint() {
        val isMmolMgFormatEnabled = when(unitOfMeasureCode) {
            MMOL_MG_CONFIG_VALUE -> true
            else -> false
        }

        if (isMmolMgFormatEnabled) {
            _unitOfMeasureTourEntryPointLiveEvent.value = EntryPointState.EntryPointStateBothUnits
        } else {
            _unitOfMeasureTourEntryPointLiveEvent.value = EntryPointState.EntryPointStateSingleUnit
        }
    }

    fun resetFixedUnitOfMeasureTour() {
        _fixedUnitOfMeasureTourLiveEvent.value = FixedTourState.FixedTourStateReset
    }

    /**
     * Stores the stage before building the labels and emitting, so the persisted stage already
     * reflects this screen when observers react.
     */
    fun startFixedUnitOfMeasureTour() {
        unitOfMeasureTourManager.setUnitOfMeasureTourStage(UnitOfMeasureTourStore.UnitOfMeasureTourStage.NavigateUnitOfMeasurementTutorialFixedFragment)

        val unitOfMeasurementInfo =
            UnitOfMeasurementInfo(
                settingsUiManagerNonLazy.formattedLabel,
                settingsUiManagerNonLazy.glucoseUnitLabel)

        resetAlarmEngineIfNeeded()

        _fixedUnitOfMeasureTourLiveEvent.value = FixedTourState.FixedTourStateWithInfo(
            unitOfMeasurementInfo
        )
    }

    /**
     * Read-only views of the private events; observers cannot post values.
     */
    val carbohydratesTourLiveEvent_: LiveData<CarbohydratesTourState> get() = carbohydratesTourLiveEvent

    val fixedUnitOfMeasureTourLiveEvent: LiveData<FixedTourState> get() = _fixedUnitOfMeasureTourLiveEvent
    val selectUnitOfMeasureTourLiveEvent: LiveData<SelectTourState> get() = _selectUnitOfMeasureTourLiveEvent
    val unitOfMeasureTourEntryPointLiveEvent: LiveData<EntryPointState> get() =  _unitOfMeasureTourEntryPointLiveEvent

    /**
     * The next startup stage is chosen by priority: safety information first, then alarms,
     * otherwise sensor results. Example: with both safety information and alarms enabled, the
     * glucose reading tutorial is chosen.
     */
    fun onCarbohydratesTourContinue() {
        libreAccountManager.markUnitsOfMeasureCompleted()
        when {
            libreAccountManager.isSafetyInformationEnabled() -> {
                startUpManager.setStartUpStage(StartUpNavigator.StartUpStage. NavigateTutorialGlucoseReading)
            }
            libreAccountManager.isAlarmsEnabled() -> {
                startUpManager.setStartUpStage(StartUpNavigator.StartUpStage. NavigateTutorialAlarms)
            }
            else -> {
                startUpManager.setStartUpStage(StartUpNavigator.StartUpStage. NavigateSensorResults)
            }
        }

        carbohydratesTourLiveEvent.value = CarbohydratesTourState.CarbohydratesTourCompleted
    }

    /**
     * Unlike the fixed path, this does not change the stored tour stage.
     */
    fun onGlucoseUnitSelected(glucoseUnit: GlucoseUnit) {
        settingsUiManagerNonLazy.setGlucoseUnit(glucoseUnit)

        resetAlarmEngineIfNeeded()

        _selectUnitOfMeasureTourLiveEvent.value = SelectTourState.SelectTourStateCompleted
    }

    /**
     * Only records the stage; completion is signalled later by onGlucoseUnitSelected.
     */
    fun startSelectUnitOfMeasureTour() {
        unitOfMeasureTourManager.setUnitOfMeasureTourStage(UnitOfMeasureTourStore.UnitOfMeasureTourStage.NavigateUnitOfMeasurementTutorialSelectFragment)
    }
}
