package com.renlalio.trident.app.activities

import android.view.View
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.freestylelibre3.app.gb.R
import com.google.android.material.navigation.NavigationView
import com.renlalio.trident.app.TestServer
import com.renlalio.trident.app.alarms.ErrorType
import com.renlalio.trident.app.alarms.detection.AppEventRepository
import com.renlalio.trident.app.alarms.tutorial.prefs.AlarmTutorialPrefs
import com.renlalio.trident.app.core.sensor.SensorStateManager
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.idleMainLooperUntil
import com.renlalio.trident.app.openMainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/** Help and its event log, and the alarm tutorials, opened in the main activity (the sensor start screens: NewSensorScanTest). */
@RunWith(RobolectricTestRunner::class)
class HelpSensorScreensTest {
    private lateinit var activity: TridentMainActivity
    private lateinit var navController: NavController

    /** Opens the main activity on the served configuration, as a first start does. */
    private fun start() {
        TestServer.server
        // As in a new process: no sensor state kept from an earlier test in this JVM.
        SensorStateManager::class.java.getDeclaredField("sensorState").apply { isAccessible = true }
            .set(SensorStateManager.getInstance(AppCore.timeOsFunctions), null)
        activity = openMainActivity().get()
        navController = Navigation.findNavController(activity, R.id.nav_host_fragment)
        idleMainLooperUntil(10_000) { activity.findViewById<ViewPager2>(R.id.welcomeViewPager)?.adapter?.itemCount == 4 }
    }

    private fun drawer(itemId: Int) {
        activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(itemId))
    }

    /** Taps the help menu's row titled [titleRes]. */
    private fun openHelpItem(titleRes: Int) {
        drawer(R.id.navigation_item_help)
        idleMainLooperUntil { activity.findViewById<RecyclerView>(R.id.helpRecyclerView) != null }
        val list = activity.findViewById<RecyclerView>(R.id.helpRecyclerView)
        val title = activity.getString(titleRes)
        for (position in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(position)
            var row: View? = null
            idleMainLooperUntil { list.findViewHolderForAdapterPosition(position)?.itemView.also { row = it } != null }
            if (row!!.findViewById<TextView>(R.id.txtChildRow)?.text == title) return row!!.performClick().let { }
        }
        throw AssertionError("no help row $title")
    }

    /** J65: the event log lists the shown app events stored in the database. */
    @Test
    fun eventLogListsTheStoredEvents() {
        AppEventRepository.createAppEvent(ErrorType.AppException.rawValue, Date(1_000), "UTC", "p", "first", true, 17)
        AppEventRepository.createAppEvent(ErrorType.SensorException.rawValue, Date(2_000), "UTC", "p", "second", true, 17)
        AppEventRepository.createAppEvent(ErrorType.AppException.rawValue, Date(3_000), "UTC", "p", "hidden", false, 17)
        start()
        openHelpItem(R.string.helpItemTitleEventLog)
        idleMainLooperUntil { navController.currentDestination?.id == R.id.eventLogFragment }
        idleMainLooperUntil { activity.findViewById<RecyclerView>(R.id.eventLogRecyclerView)?.adapter?.itemCount == 2 }
    }

    /** J34/J60: alarms before the tutorial shows the first-time tutorial; help's alarms item shows the tutorial pages. */
    @Test
    fun alarmTutorialsShow() {
        // As in a new process: the tutorial not yet done by an earlier test in this JVM.
        AlarmTutorialPrefs.setAlarmConfigTutorialCompleted(false)
        start()
        drawer(R.id.navigation_item_alarms)
        idleMainLooperUntil { navController.currentDestination?.id == R.id.firstTimeAlarmsTutorialFragment }
        idleMainLooperUntil { activity.findViewById<TextView>(R.id.txtGlucoseAlarmTitle)?.text == activity.getString(R.string.alarms_tutorial_receive_alarms_msg1) }
        openHelpItem(R.string.alarms)
        idleMainLooperUntil { navController.currentDestination?.id == R.id.alarmTutorialFragment }
        idleMainLooperUntil { (activity.findViewById<ViewPager2>(R.id.alarmTutorialViewPager)?.adapter?.itemCount ?: 0) > 0 }
    }
}
