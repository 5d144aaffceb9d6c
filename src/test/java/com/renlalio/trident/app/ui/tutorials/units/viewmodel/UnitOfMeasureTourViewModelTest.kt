/*
 * Drives UnitOfMeasureTourViewModel through its entry point, unit selection and carbohydrates
 * steps. It checks the states the view model posts, the tour stage kept in UnitOfMeasureTourStore
 * and the settings it writes. Configuration values are set with AppConfig.loadConfigRuntime before
 * the steps run. Observers attached with observeForever collect every state in order, so the
 * assertions compare whole lists.
 */
package com.renlalio.trident.app.ui.tutorials.units.viewmodel

import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys.UserSettingsKeys
import com.renlalio.trident.app.nutrition.settings.NutritionSettings
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.ui.tutorials.units.model.UnitOfMeasureTourStore
import com.renlalio.trident.app.ui.tutorials.units.model.UnitOfMeasureTourStore.UnitOfMeasureTourStage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * J69: the units tour. Choosing a glucose unit also starts the alarm engine's reset, which runs in
 * the native AlarmManager ("scp") on a background coroutine and fails there.
 */
@RunWith(RobolectricTestRunner::class)
class UnitOfMeasureTourViewModelTest {
    private val viewModel = UnitOfMeasureTourViewModel()

    @Test
    fun bothUnitsOfferedSavesTheChosenGlucoseUnit() {
        // With the unit-of-measure setting "both", the entry point must offer both units.
        AppConfig.loadConfigRuntime(UserSettingsKeys.UnitOfMeasure.toString(), "both")
        val entry = mutableListOf<UnitOfMeasureTourViewModel.EntryPointState>()
        viewModel.unitOfMeasureTourEntryPointLiveEvent.observeForever { entry.add(it) }
        val select = mutableListOf<UnitOfMeasureTourViewModel.SelectTourState>()
        viewModel.selectUnitOfMeasureTourLiveEvent.observeForever { select.add(it) }

        viewModel.emitUnitOfMeasureTourEntryPoint()
        viewModel.startSelectUnitOfMeasureTour()
        viewModel.onGlucoseUnitSelected(GlucoseUnit.MMOL_PER_LITER)
        // Runs work posted to the main looper so the selection's results are in place before the
        // checks.
        ShadowLooper.idleMainLooper()

        assertEquals(listOf(UnitOfMeasureTourViewModel.EntryPointState.EntryPointStateBothUnits), entry)
        // The store records the select fragment as the current tour stage.
        assertEquals(UnitOfMeasureTourStage.NavigateUnitOfMeasurementTutorialSelectFragment, UnitOfMeasureTourStore.unitOfMeasureTourStage)
        assertEquals(listOf(UnitOfMeasureTourViewModel.SelectTourState.SelectTourStateCompleted), select)
        assertEquals(GlucoseUnit.MMOL_PER_LITER, NutritionSettings.glucoseUnit)
    }

    @Test
    fun carbohydratesStepMarksTheUnitsTourCompleteAndMovesOn() {
        // Both completion flags start false, so the check below shows the carbohydrates step set
        // one of them.
        AccountManager.setSignInUnitsOfMeasureCompleted(false)
        AccountManager.setAccountlessUnitsOfMeasureCompleted(false)
        // With safety information off and alarms on, the next start-up stage expected is the
        // alarms tutorial.
        AppConfig.loadConfigRuntime(UserSettingsKeys.EnableSafetyInformation.toString(), "false")
        AppConfig.loadConfigRuntime(UserSettingsKeys.EnableAlarms.toString(), "true")
        val states = mutableListOf<UnitOfMeasureTourViewModel.CarbohydratesTourState>()
        viewModel.carbohydratesTourLiveEvent_.observeForever { states.add(it) }

        viewModel.showCarbohydratesTour()
        viewModel.onCarbohydratesTourContinue()

        assertEquals(UnitOfMeasureTourStage.NavigateCarbohydratesTourFragment, UnitOfMeasureTourStore.unitOfMeasureTourStage)
        assertEquals(listOf(UnitOfMeasureTourViewModel.CarbohydratesTourState.CarbohydratesTourCompleted), states)
        // Which flag must be set depends on whether an account is ready for use: the sign-in one
        // if so, otherwise the accountless one.
        assertTrue(if (AccountManager.isAccountReadyForUse()) AccountManager.isSignInUnitsOfMeasureCompleted()
            else AccountManager.isAccountlessUnitsOfMeasureCompleted())
        assertEquals(StartUpNavigator.StartUpStage.NavigateTutorialAlarms, StartUpNavigator.getStartUpStage())
    }
}
