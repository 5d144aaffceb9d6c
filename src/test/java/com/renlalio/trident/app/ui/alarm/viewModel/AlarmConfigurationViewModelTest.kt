/*
 * Tests AlarmConfigurationViewModel against alarm configs stored through AppConfig: saving one
 * alarm, reading all of them back, and accepting the signal-loss notice. Results reach the
 * LiveData and the event bus asynchronously, so each test waits with idleMainLooperUntil instead
 * of asserting right after the call. Shared preferences and the test's bus receiver live in
 * Bootstrapper, so both are cleared after each test to keep them from reaching later tests in the
 * JVM.
 */
package com.renlalio.trident.app.ui.alarm.viewModel

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.renlalio.trident.app.alarms.AlarmType
import com.renlalio.trident.app.core.alarms.TridentMainViewModel
import com.renlalio.trident.app.core.appConfig.AlarmConfig
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.entities.AlarmConfigEntity
import com.renlalio.trident.app.frameworks.alarms.AlarmManager
import com.renlalio.trident.app.idleMainLooperUntil
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.alarm.model.CFAlarmConfigModifiedEvent
import io.reactivex.functions.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class AlarmConfigurationViewModelTest {

    private val viewModel = AlarmConfigurationViewModel()

    /**
     * The stored config's id is the type's raw value plus 10, and its sound setting is "tone"
     * followed by the sound number, so sound 2 gives "tone2", which the read-back test expects.
     */
    private fun store(type: AlarmType, enabled: Boolean, threshold: Double, sound: Int) =
        AppConfig.updateAlarmConfig(AlarmConfigEntity(type.rawValue + 10, type.rawValue, enabled, threshold, sound, "tone$sound"))

    @After
    fun forgetAwareness() {
        Bootstrapper.sharedPreferences.edit().clear().commit()
        Bootstrapper.eventBus.unRegisterReceiver("test")
    }

    /** J28: every alarm screen saves through updateAlarm with the activity's main view model, off the main thread as they call it. */
    @Test
    fun savingAnAlarmStoresItAndShowsIt() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val main = ViewModelProvider(activity, Bootstrapper.tridentMainViewModelFactory)[TridentMainViewModel::class.java]
        // Blocks until updateAlarm returns on Dispatchers.IO, matching screens that call it off
        // the main thread.
        runBlocking(Dispatchers.IO) { viewModel.updateAlarm(AlarmConfigEntity(12, AlarmType.highGlucose.rawValue, true, 250.0, 1, "tone1"), main) }

        idleMainLooperUntil { viewModel.alarmConfig.value != null }
        assertEquals(250.0, viewModel.alarmConfig.value!!.threshold!!, 0.0)
        assertEquals(250.0, AppConfig.retrieveAlarmConfigForType(AlarmType.highGlucose.rawValue).threshold!!, 0.0)
    }

    /** J27/J28: the list and each set-up screen read back the stored threshold, switch and sound. */
    @Test
    fun readsBackEachAlarmsThresholdSwitchAndSound() {
        store(AlarmType.highGlucose, true, 240.0, 2)
        store(AlarmType.lowGlucose, false, 70.0, 1)

        viewModel.loadAllAlarmConfigs()
        viewModel.initCurrentAlarmConfig(AlarmType.highGlucose.rawValue)
        idleMainLooperUntil { viewModel.allAlarmConfigurations.value != null && viewModel.alarmConfig.value != null }

        // Low comes before high even though high was stored first, so the list order does not
        // follow the order of storing.
        assertEquals(listOf(AlarmType.lowGlucose.rawValue, AlarmType.highGlucose.rawValue),
            viewModel.allAlarmConfigurations.value!!.map { it.alarmType })
        val high: AlarmConfig = viewModel.alarmConfig.value!!
        assertEquals(listOf(true, 240.0, 2, "tone2"), listOf(high.enabled, high.threshold, high.soundType, high.soundSetting))
    }

    /** J30: accepting the signal-loss notice switches that alarm on, tells the alarm engine and remembers it. */
    @Test
    fun acceptingTheSignalLossNoticeSwitchesTheAlarmOn() {
        store(AlarmType.signalLoss, false, 0.0, 1)
        val sent = Collections.synchronizedList(mutableListOf<Int>())
        Bootstrapper.eventBus.registerEvent("test", CFAlarmConfigModifiedEvent::class.java, false,
            Consumer<CFAlarmConfigModifiedEvent> { sent += it.alarmType })
        Thread.sleep(300) // the bus subscribes on a background scheduler

        viewModel.userAwareSignalLossAccept()
        idleMainLooperUntil { sent.isNotEmpty() }

        val signalLoss = AppConfig.retrieveAlarmConfigForType(AlarmType.signalLoss.rawValue)
        assertEquals(true, signalLoss.enabled)
        assertEquals("tone1", signalLoss.soundSetting)
        // Exactly one modified event must have reached the test receiver.
        assertEquals(listOf(4), sent)
        // The awareness flag is waited for separately, because its write need not have happened
        // when the event arrived.
        idleMainLooperUntil { Bootstrapper.sharedPreferences.getBoolean("PREFKEY_GLUCOSE_ALARM_USER_AWARE_SIGNAL_LOSS", false) }
    }
}
