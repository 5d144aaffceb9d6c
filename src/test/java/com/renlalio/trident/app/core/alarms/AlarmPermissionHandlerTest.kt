/*
 * Checks which alarm-unavailable conditions AlarmPermissionHandler reports from the phone's state.
 * Robolectric shadows set Bluetooth, battery optimisation, notifications, Do Not Disturb access
 * and the volume. Each test starts from a phone where all of these are in order, changes one
 * setting, switches on an alarm config and compares the returned failure list. Which failures
 * appear depends on whether the enabled alarm overrides Do Not Disturb. The last test goes through
 * the main view model and counts alarms-unavailable events on the app's event bus across repeated
 * checks.
 */
package com.renlalio.trident.app.core.alarms

import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.media.AudioManager
import android.os.PowerManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.alarms.AlarmType
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import com.renlalio.trident.app.core.alarms.model.PostNotificationRule
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.entities.AlarmConfigEntity
import com.renlalio.trident.app.services.notificationEvents.NMAlarmsUnavailableEvent
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.util.NotificationUtils
import io.reactivex.functions.Consumer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Collections

/** J32: the "alarms unavailable" conditions are found from the phone's state. */
@RunWith(RobolectricTestRunner::class)
class AlarmPermissionHandlerTest {

    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    // NotificationUtils keeps the Application it first saw; its volume is read from that one.
    private val audio: AudioManager
        get() = NotificationUtils::class.java.getDeclaredField("application\$delegate")
            .apply { isAccessible = true }
            .let { (it.get(NotificationUtils) as Lazy<*>).value as Context }
            .getSystemService(AudioManager::class.java)

    @Before
    fun phoneReadyForAlarms() {
        // All conditions start satisfied, so a test that changes one setting sees only that change
        // reported.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        notifications.setNotificationsEnabled(true)
        notifications.setNotificationPolicyAccessGranted(true)
        // Volume 5 on the music stream is the unmuted starting point; the muted test sets it to 0.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
    }

    /**
     * The config id is the alarm type's raw value plus 10, giving each type its own id; the 100.0
     * value is the same for every type.
     */
    private fun enableAlarm(type: AlarmType, overridesDnd: Boolean) =
        AppConfig.updateAlarmConfig(AlarmConfigEntity(type.rawValue + 10, type.rawValue, true, 100.0, overrideDND = overridesDnd))

    /**
     * Runs the suspending check on the test thread and returns its list; a ready phone gives a
     * one-element list holding Success, not an empty list.
     */
    private fun failures() = runBlocking { AlarmPermissionHandler(NotificationUtils).verifyAlarmsPermissions() }

    @Test
    fun aReadyPhoneHasNoFailure() {
        enableAlarm(AlarmType.lowGlucose, overridesDnd = true)
        assertEquals(listOf(AlarmConditionFailure.Success), failures())
    }

    @Test
    fun doNotDisturbAccessIsNeededOnlyForAnAlarmThatOverridesIt() {
        notifications.setNotificationPolicyAccessGranted(false)
        enableAlarm(AlarmType.highGlucose, overridesDnd = false)
        // With access off, an alarm that does not override Do Not Disturb still gives Success.
        assertEquals(listOf(AlarmConditionFailure.Success), failures())

        enableAlarm(AlarmType.fixedLowGlucose, overridesDnd = true)
        // Once an overriding alarm is switched on, the missing access is the only failure,
        // carrying request code 1007.
        assertEquals(listOf(AlarmConditionFailure.DndAccessFailed(1007)), failures())
    }

    @Test
    fun aMutedPhoneSilencesOnlyAlarmsThatDoNotOverrideDoNotDisturb() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        enableAlarm(AlarmType.fixedLowGlucose, overridesDnd = true)
        // With only an overriding alarm on, the zero volume causes no failure.
        assertEquals(listOf(AlarmConditionFailure.Success), failures())

        enableAlarm(AlarmType.lowGlucose, overridesDnd = false)
        // Adding an alarm that does not override makes the mute count; the failure carries the
        // message string from resources.
        assertEquals(listOf(AlarmConditionFailure.SystemSoundMuted(app.getString(R.string.alarms_unavailable_msg10))), failures())
    }

    @Test
    fun notificationsTurnedOffAreReported() {
        notifications.setNotificationsEnabled(false)
        // single() requires notifications-off to be the only failure, and the cast fails on any
        // other type.
        val failure = failures().single() as AlarmConditionFailure.NotificationsOff
        assertEquals(1005, failure.requestCode)
    }

    /** The main view model posts the alarms-unavailable notification only for a failure that changed since the last check. */
    @Test
    fun theNotificationIsPostedOnlyForAChangedFailure() {
        // Synchronized because the bus delivers on another thread while the test thread reads the
        // size.
        val posted = Collections.synchronizedList(mutableListOf<NMAlarmsUnavailableEvent>())
        // Registered under the key test, so it is removed by the same key at the end.
        Bootstrapper.eventBus.registerEvent("test", NMAlarmsUnavailableEvent::class.java, false, Consumer<NMAlarmsUnavailableEvent> { posted += it })
        Thread.sleep(300) // the bus subscribes on a background scheduler
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Obtained through the app's factory and scoped to the activity.
        val main = ViewModelProvider(activity, Bootstrapper.tridentMainViewModelFactory)[TridentMainViewModel::class.java]
        // join waits for the check's job, so each check finishes before the next setting change.
        fun check() = runBlocking { main.checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck).join() }

        // The sequence is Success, then NotificationsOff, then NotificationsOff again; only the
        // second differs from the check before it.
        enableAlarm(AlarmType.lowGlucose, overridesDnd = false)
        check()
        notifications.setNotificationsEnabled(false)
        check()
        check()
        // Gives the bus thread time to deliver before the count is read.
        Thread.sleep(300)
        Bootstrapper.eventBus.unRegisterReceiver("test")
        // One event: the unchanged failure in the third check is not posted again.
        assertEquals(1, posted.size)
    }
}
