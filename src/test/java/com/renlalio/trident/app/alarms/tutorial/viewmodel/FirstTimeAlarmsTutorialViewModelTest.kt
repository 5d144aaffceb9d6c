/*
 * Drives the first-time alarms tutorial's Do Not Disturb step through its view model under
 * Robolectric. The notification manager's shadow supplies the phone's policy-access state. An
 * observer registered at construction collects every event the view model emits into one list, in
 * order, so each test reads the sequence by index. Each test sets the access flag first and then
 * requests access. When a settings round trip is expected, it also reports the activity result
 * with the request code that the first event carried. The third test opens the step's navigation
 * destination and checks the fragment type it resolves to.
 */
package com.renlalio.trident.app.alarms.tutorial.viewmodel

import android.app.NotificationManager
import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.alarms.AlarmType
import com.renlalio.trident.app.alarms.tutorial.viewmodel.FirstTimeAlarmsTutorialViewModel.DoNotDisturbTutorialEvent
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.entities.AlarmConfigEntity
import com.renlalio.trident.app.ui.tutorials.alarms.view.DoNotDisturbFragment
import com.renlalio.trident.app.idleMainLooperUntil
import com.renlalio.trident.app.openScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J34: the first-time alarms tutorial's last step, Do Not Disturb access. */
@RunWith(RobolectricTestRunner::class)
class FirstTimeAlarmsTutorialViewModelTest {

    /**
     * Shadow of the application's NotificationManager; each test sets its policy-access flag to
     * choose which path the view model takes.
     */
    private val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
    private val viewModel = FirstTimeAlarmsTutorialViewModel()
    /**
     * Emitted events in arrival order, so an assertion such as events[1] holds only if nothing
     * else is emitted in between.
     */
    private val events = mutableListOf<DoNotDisturbTutorialEvent>()

    init {
        // observeForever registers without a lifecycle owner, so events are captured with no
        // activity or fragment running.
        viewModel.doNotDisturbTutorialLiveEvent.observeForever { events += it }
    }

    @Test
    fun withoutAccessTheSettingsAreAskedForAndTheTutorialEndsOnReturn() {
        notifications.setNotificationPolicyAccessGranted(false)
        // Stores one switched-on low-glucose alarm config, the opposite of the second test, where
        // no alarm is switched on.
        AppConfig.updateAlarmConfig(AlarmConfigEntity(1, AlarmType.lowGlucose.rawValue, true, 70.0))

        viewModel.requestDoNotDisturbAccess()
        // Without access, the first and only event must be a settings request: single() fails if
        // anything else was emitted, and the cast fails on another event type.
        assertEquals(1014, (events.single() as DoNotDisturbTutorialEvent.DoNotDisturbRequest).requestCode)

        viewModel.onDoNotDisturbActivityResult(1014, 0, null)
        // The next event is not asserted at once; the main looper is idled until a second event is
        // present.
        idleMainLooperUntil { events.size == 2 }
        assertSame(DoNotDisturbTutorialEvent.DoNotDisturbGranted, events[1])
    }

    @Test
    fun withAccessAndNoAlarmSwitchedOnTheAlarmsAreToBeConfigured() {
        notifications.setNotificationPolicyAccessGranted(true)

        viewModel.requestDoNotDisturbAccess()
        // With access already granted no settings request is expected; the looper is idled until
        // the outcome appears.
        idleMainLooperUntil { events.isNotEmpty() }
        assertSame(DoNotDisturbTutorialEvent.AlarmsNotConfigured, events.single())
    }

    /** DoNotDisturbFragment, which marks the tutorial complete on those events, opens. */
    @Test
    fun theScreenThatMarksTheTutorialCompleteOpens() {
        // The destructured result is the host fragment plus a failure value, and the test requires
        // that failure to be null before inspecting the host.
        val (host, failure) = openScreen(R.id.firstTimeDoNotDisturbFragment)
        assertEquals(null, failure)
        // The primary navigation fragment is the one the navigation component made current, so
        // this checks which fragment class the destination resolved to.
        assertTrue(host.childFragmentManager.primaryNavigationFragment is DoNotDisturbFragment)
    }
}
