/*
 * Tests NewSensorActivationViewModel's agreement gate on the new-sensor apply screen with a
 * navigation controller that records destinations. The setup opens the activation graph at the
 * apply fragment and observes the view model's LiveData through AcceptanceNavigator, as the apply
 * fragment wires it. With an updated terms of use, navigateToNextNotice clears acceptance, moves
 * both stage stores and navigates to the agreements entry point. With nothing updated, it posts
 * nothing. A separate test checks that clearing the view model's store removes its warm-up
 * subscription from the event bus.
 */
package com.renlalio.trident.app.sensorapply.viewmodel

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.agreements.AgreementsManager
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.idleMainLooperUntil
import com.renlalio.trident.app.recordingNavController
import com.renlalio.trident.app.sensorapply.state.SensorApplyStore
import com.renlalio.trident.app.ui.common.navigation.AcceptanceNavigator
import com.renlalio.trident.app.util.NavigationUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** J16: the apply screen's agreement gate, as NewSensorApplyFragment wires it. */
@RunWith(RobolectricTestRunner::class)
class NewSensorActivationViewModelTest {

    private val navController = recordingNavController(RuntimeEnvironment.getApplication())
    private val viewModel = NewSensorActivationViewModel()

    @Before
    fun openTheApplyScreen() {
        // The graph is entered first so that navigating to the apply fragment makes it the current
        // destination.
        NavigationUtil.navigateToSensorActivationGraph(navController, "newSensorApplyFragment")
        navController.navigate(R.id.newSensorApplyFragment)
        // An observer added with observeForever needs no lifecycle owner, so it receives every
        // posted value.
        viewModel.newSensorApplyLiveData.observeForever(AcceptanceNavigator(navController).getNewSensorApplyObserver())
    }

    @After
    fun noUpdates() {
        // AgreementsManager holds these flags across tests, so they are reset after each test to
        // keep the next one from seeing an update.
        AgreementsManager.termsOfUseAgreementUpdate = false
        AgreementsManager.privacyNoticeAgreementUpdate = false
        AgreementsManager.phoneWarningsUpdate = false
    }

    @Test
    fun anUpdatedTermsOfUseMustBeAcceptedAgainBeforeTheSensorStarts() {
        AgreementsManager.termsOfUseAgreementUpdate = true
        AgreementsManager.hasAcceptedTermsOfUse = true

        viewModel.navigateToNextNotice()
        // Runs the pending main-thread work so that posted LiveData values reach the observer
        // before the assertions.
        ShadowLooper.idleMainLooper()

        assertEquals(false, AgreementsManager.hasAcceptedTermsOfUse)
        assertEquals(SensorApplyStore.ApplyStage.NavigateTermsOfUseNotice, SensorApplyStore.getNewSensorApplyStage())
        assertEquals(AgreementsManager.AgreementsStage.NavigateTermsOfUseNotice, AgreementsManager.getAgreementsStage())
        val entry = navController.currentBackStackEntry!!
        assertEquals(R.id.agreementsEntryPointFragment, entry.destination.id)
        // The entry point receives the target screen inside the agreements graph as a string
        // argument.
        assertEquals("termsOfUseAcceptanceFragment", entry.arguments!!.getString("agreementsGraphDestination"))
    }

    @Test
    fun withEveryAgreementAcceptedTheScreenStays() {
        viewModel.navigateToNextNotice()
        ShadowLooper.idleMainLooper()

        // No value was ever posted, so the screen does not navigate anywhere.
        assertNull(viewModel.newSensorApplyLiveData.value)
        assertEquals(R.id.newSensorApplyFragment, navController.currentDestination!!.id)
    }

    /** Leaving the warm-up screen ends its countdown's event bus subscription. */
    @Test
    fun clearedWarmupTrackingLeavesTheEventBus() {
        // A store owned by the test, so store.clear() clears the view model the same way leaving
        // the screen would.
        val store = ViewModelStore()
        ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[NewSensorActivationViewModel::class.java].initiateWarmupTracking()
        // The countdown counts as subscribed while the bus's subject for AMSensorWarmingUpEvent
        // has observers.
        val countdownObserved = { EventBus.getInstance().eventBus.subjectMap["AMSensorWarmingUpEvent"]?.hasObservers() == true }
        // The subscription is set up asynchronously, so the test first waits for it before
        // clearing.
        idleMainLooperUntil { countdownObserved() }
        store.clear()
        idleMainLooperUntil { !countdownObserved() }
    }
}
