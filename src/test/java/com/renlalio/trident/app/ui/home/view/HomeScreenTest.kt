/*
 * Builds the state a running sensor leaves behind, opens the main activity on the home screen, and
 * checks the home and banner view models. It also checks what picking a note on the graph shows.
 * The sensor, its readings, its end time and state, Bluetooth and phone state are all set before
 * the activity starts. Of the two readings, the one-minute-old 190 mg/dL rising one must win over
 * the six-minute-old 150 stable one in both view models.
 */
package com.renlalio.trident.app.ui.home.view

import android.bluetooth.BluetoothAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.renlalio.trident.app.alarms.detection.NoteRepository
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.ui.stats.SelectNoteDialogFragment
import com.renlalio.trident.app.views.charts.NoteGroup
import androidx.navigation.Navigation
import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.alarm.BannerViewModel
import com.renlalio.trident.app.alarm.HomeFragmentViewModel
import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.alarms.SensorState2
import com.renlalio.trident.app.alarms.detection.GlucoseReadingRepository
import com.renlalio.trident.app.alarms.detection.SensorRepository
import com.renlalio.trident.app.core.sensor.SensorStateManager
import com.renlalio.trident.app.entities.GlycemicAlarmStatus
import com.renlalio.trident.app.entities.SensorCheckResult
import com.renlalio.trident.app.events.SensorActivatedEvent
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.openMainActivity
import com.renlalio.trident.app.startup.Bootstrapper
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.TimeZone

/** J35: the home screen in the main activity shows the latest stored reading and its trend arrow, and a
 * note picked on its graph opens the note's detail;
 * the colour band comes from the alarm engine's thresholds (native AlarmManager), which are not here. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @Test
    fun homeShowsTheLatestReadingWithItsTrend() {
        // Creates an active sensor. The readings below are attached to this returned instance, and
        // its activation date and wear duration feed setSensorEndingAt.
        val sensor = SensorRepository.createSensor(
            1, "HOME-1", "uid-home", 1, 1, 3, "hw", "sw", "fw", DateTime.now().minusDays(2).toDate(), "pin",
            60, 20160, 0, 0, SensorState2.ACTIVE.rawValue, 7L, null, 1, 0
        )
        // The reading with the higher life count, 2875, is also the more recent one, so both ways
        // of ordering pick it as the latest.
        for ((lifeCount, minutesAgo, mgdl, trend) in listOf(Reading(2870, 6, 150.0, GlucoseTrend.STABLE), Reading(2875, 1, 190.0, GlucoseTrend.RISING))) {
            GlucoseReadingRepository.createReading(
                sensor, lifeCount, DateTime.now().minusMinutes(minutesAgo).toDate(), TimeZone.getDefault().id, mgdl, mgdl, mgdl, 0, trend,
                0.0, 0, 0, 1, SensorCheckResult.OK, 0, 0, 0, 0, GlycemicAlarmStatus.ALARM_NOT_DETERMINED, mgdl, 0, "", 0,
                false, true, 0, mgdl
            )
        }
        // What activation leaves behind: the sensor's end time and its state.
        Bootstrapper.setSensorEndingAt(sensor.activationDateUTC, sensor.wearDuration)
        SensorStateManager.getInstance(AppCore.timeOsFunctions).update(SensorActivatedEvent(sensor, 1.0))

        // The phone's Bluetooth is on when the app reads it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // initPhoneState runs after the adapter is enabled, so the phone state it builds sees
        // Bluetooth on.
        AppCore.initPhoneState()

        val activity = openMainActivity().get()
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.homeFragment)
        ShadowLooper.idleMainLooper()
        // The home screen is the primary navigation fragment of the nav host's child manager, and
        // the cast fails if navigation did not land on HomeFragment.
        val home = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as HomeFragment
        // With the fragment as owner, the provider returns the instance already in the fragment's
        // ViewModelStore for that class, if the screen made one.
        val reading = ViewModelProvider(home, ViewModelProvider.NewInstanceFactory())[HomeFragmentViewModel::class.java].getReading()
        val banner = ViewModelProvider(home, Bootstrapper.scanBannerViewModelFactory)[BannerViewModel::class.java]
        assertEquals(190, reading.glucoseMgdL)
        assertEquals(GlucoseTrend.RISING, reading.trendArrow)
        assertEquals(190.0, banner.bannerReading.reading, 0.0)
        assertEquals(GlucoseTrend.RISING, banner.trend)

        // A note picked on the graph opens its detail.
        val note = NoteRepository.updateNote(NotesEntity(timestampUTC = DateTime.now().minusMinutes(3).millis, comment = "Walk"))
        val dashboard = home.childFragmentManager.findFragmentById(R.id.homeContent) as DashboardFragment
        // The selected entry carries a NoteGroup holding the stored note as its data.
        dashboard.onValueSelected(Entry(1f, 1f, NoteGroup(1.0, listOf(note))), Highlight(1f, 1f, 0))
        ShadowLooper.idleMainLooper()
        // The note dialog is looked up by the tag equal to its class's simple name.
        val detail = home.childFragmentManager.findFragmentByTag(SelectNoteDialogFragment::class.java.simpleName) as SelectNoteDialogFragment
        assertTrue(detail.dialog!!.isShowing)
        assertTrue(texts(detail.dialog!!.window!!.decorView).any { "Walk" in it })
    }

    /**
     * Collects the text of every TextView under the view, depth first, so the note's comment is
     * found wherever the dialog lays it out.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private data class Reading(val lifeCount: Int, val minutesAgo: Int, val mgdl: Double, val trend: GlucoseTrend)
}
