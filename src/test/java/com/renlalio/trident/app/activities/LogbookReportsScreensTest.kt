/*
 * Drives the main activity under Robolectric through its logbook, note entry and report screens.
 * Each test stores notes or readings first, opens a screen by running a drawer item's action, then
 * idles the main looper until the navigation destination and views reach the expected state before
 * asserting. openFromDrawer and reportTab pick the drawer items, and listOf waits for the logbook
 * list to reach a row count and lays it out. swipeUp scrolls by sending raw touch events. setUp
 * prepares WorkManager and the test server before any activity opens.
 */
package com.renlalio.trident.app.activities

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.work.testing.WorkManagerTestInitHelper
import com.freestylelibre3.app.gb.R
import com.google.android.material.navigation.NavigationView
import com.renlalio.trident.app.TestServer
import com.renlalio.trident.app.alarms.detection.NoteRepository
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.idleMainLooperUntil
import com.renlalio.trident.app.logbook.model.MealType
import com.renlalio.trident.app.openMainActivity
import com.renlalio.trident.app.shownInWindow
import com.renlalio.trident.app.tapAt
import com.renlalio.trident.app.ui.stats.StoredReadings
import com.renlalio.trident.app.ui.stats.StoredReadings.Companion.daysAgoAt
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.TimeZone

/** The logbook, note entry and reports screens, opened from the main activity's drawer. */
@RunWith(RobolectricTestRunner::class)
class LogbookReportsScreensTest {
    @Before
    fun setUp() {
        // The activity depends on WorkManager, and without androidx.startup it must be initialised
        // by hand before openMainActivity runs.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        // The value is unused; reading it creates the server before the screens reach it.
        TestServer.server
    }

    /**
     * Runs the menu item's action directly, with flags 0, without opening the drawer, and returns
     * the activity.
     */
    private fun openFromDrawer(item: Int) = openMainActivity().get().also {
        it.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
    }

    /**
     * This name shadows Kotlin's listOf inside the class, which is why later code calls
     * kotlin.collections.listOf in full.
     */
    private fun listOf(activity: TridentMainActivity, count: Int): RecyclerView {
        // The safe calls treat a missing view or adapter as not ready yet, so the wait retries
        // instead of throwing.
        idleMainLooperUntil(10_000) { activity.findViewById<RecyclerView>(R.id.rvLogBookList)?.adapter?.itemCount == count }
        // Only a layout pass creates the view holders, so without it
        // findViewHolderForAdapterPosition would return null.
        return activity.findViewById<RecyclerView>(R.id.rvLogBookList).apply { measure(0, 0); layout(0, 0, 1000, 2000) }
    }

    @Test
    fun logbookListsAStoredNoteAndItsDetailShowsIt() {
        // Nine o'clock today, local time; the same millis go into both the UTC and local
        // timestamps, so the note falls on today.
        val time = DateTime.now().withTimeAtStartOfDay().plusHours(9).millis
        // Stored before the activity opens, so the logbook's first load already includes it.
        NoteRepository.updateNote(NotesEntity(timestampUTC = time, timestampLocal = time, timeZone = TimeZone.getDefault().id, comment = "breakfast"))
        val activity = openFromDrawer(R.id.navigation_item_logbook)
        val navController = Navigation.findNavController(activity, R.id.nav_host_fragment)

        listOf(activity, 1).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The wait ends only when both the destination and the comment text match.
        idleMainLooperUntil(10_000) {
            navController.currentDestination?.id == R.id.logbookDetailFragment &&
                activity.findViewById<TextView>(R.id.txtNotesComments)?.text?.toString() == "breakfast"
        }
    }

    @Test
    fun aNoteWithFoodAndInsulinEnteredFromTheLogbookIsStoredAndListed() {
        val activity = openFromDrawer(R.id.navigation_item_logbook)
        val navController = Navigation.findNavController(activity, R.id.nav_host_fragment)
        // Waiting for an empty list makes sure the logbook has finished loading before Add note is
        // pressed.
        listOf(activity, 0)
        activity.findViewById<View>(R.id.btnAddNoteLogBook).performClick()
        // The entry screen appears after navigation, so its views are looked up only once the food
        // box exists.
        idleMainLooperUntil(10_000) { activity.findViewById<CheckBox>(R.id.chkFoodNote) != null }

        activity.findViewById<CheckBox>(R.id.chkFoodNote).isChecked = true
        activity.findViewById<EditText>(R.id.edtFoodCarb).setText("45")
        // The fast insulin field shows once its box is checked.
        assertFalse(activity.findViewById<View>(R.id.edtFastInsulinField).isShown)
        activity.findViewById<CheckBox>(R.id.fastInsulinCheckbox).isChecked = true
        assertTrue(activity.findViewById<View>(R.id.edtFastInsulinField).isShown)
        activity.findViewById<EditText>(R.id.edtFastInsulinField).setText("4.5")
        // The meal type list lies below the window until the screen is swiped up, a few times on a small screen.
        val mealType = activity.findViewById<Spinner>(R.id.spnrFoodType)
        // Checking that it starts off-screen proves that the swipes, not the first layout, bring
        // it into view.
        assertFalse(shownInWindow(mealType))
        // Stops swiping once the spinner shows, so at most five swipes run.
        repeat(5) { if (!shownInWindow(mealType)) swipeUp(activity) }
        assertTrue(shownInWindow(mealType))
        // Spinner positions follow MealType ordinals: the default is NONE's ordinal, and DINNER's
        // ordinal selects dinner.
        assertEquals(MealType.NONE.ordinal, mealType.selectedItemPosition)
        mealType.setSelection(MealType.DINNER.ordinal)
        activity.findViewById<View>(R.id.btnNoteDone).performClick()

        idleMainLooperUntil(10_000) { navController.currentDestination?.id == R.id.logbookListFragment }
        listOf(activity, 1)
        // single() fails if the save stored no note or more than one.
        val note = NoteRepository.getActiveNotes().single()
        // A delta of 0.0 demands exact equality, which holds because 45 and 4.5 are exact in
        // binary floating point.
        assertEquals(45.0, note.foodGramsCarbs!!, 0.0)
        assertEquals(4.5, note.fastInsulinDose!!, 0.0)
        assertEquals(MealType.DINNER, note.foodType())
    }

    /** A finger drawn up the middle of the window, from near its foot to near its top. */
    private fun swipeUp(activity: TridentMainActivity) {
        // Sending the events to the decor view routes them through the whole view tree, as a real
        // touch would be.
        val window = activity.window.decorView
        val x = window.width / 2f
        // Every event shares the same downTime, as one gesture needs, while each eventTime is 20
        // ms later than the one before.
        val down = SystemClock.uptimeMillis()
        var time = down
        fun touch(action: Int, y: Float) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0))
            time += 20
        }
        // Traced: down at 0.9 of the height, moves at 0.82, 0.74 and on to 0.10 when it is 10,
        // then up at 0.1, so the finger covers 80% of the height in 12 events over 220 ms.
        touch(MotionEvent.ACTION_DOWN, window.height * 0.9f)
        (1..10).forEach { touch(MotionEvent.ACTION_MOVE, window.height * (0.9f - 0.08f * it)) }
        touch(MotionEvent.ACTION_UP, window.height * 0.1f)
        // Idling runs the scroll and any posted work before the caller checks what is shown.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Picks the drawer's report [item] and returns its tab's view once the reports show that tab. */
    private fun reportTab(activity: TridentMainActivity, item: Int): View {
        val navController = Navigation.findNavController(activity, R.id.nav_host_fragment)
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        menu.performIdentifierAction(item, 0)
        // The page title matching the menu item's title is how the wait knows the pager moved to
        // this item's tab, not only to the reports screen.
        idleMainLooperUntil(10_000) {
            val pager = activity.findViewById<ViewPager>(R.id.view_pager)
            navController.currentDestination?.id == R.id.reports && pager != null &&
                pager.adapter!!.getPageTitle(pager.currentItem) == menu.findItem(item).title
        }
        // single() fails unless the nav host's fragment holds exactly one child fragment.
        val reports = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.single()
        // FragmentPagerAdapter gives each page fragment a tag of this form, built from the pager's
        // id and the page position.
        val tab = "android:switcher:${R.id.view_pager}:${activity.findViewById<ViewPager>(R.id.view_pager).currentItem}"
        // The page fragment's view is created after the pager attaches it, so its view can still
        // be null when the tab is first current.
        idleMainLooperUntil { reports.childFragmentManager.findFragmentByTag(tab)?.view != null }
        return reports.childFragmentManager.findFragmentByTag(tab)!!.requireView()
    }

    /** Each drawer report item opens the reports on its own tab; the GMI and time in ranges tabs show the stored readings. */
    @Test
    fun eachReportItemOpensItsTab() {
        // Five days with readings of 100 and 208 average 154; readings on days 1 to 5 give the 5
        // days of data.
        val readings = StoredReadings()
        (1..5).forEach { day -> readings.store(daysAgoAt(day, 9), 100.0); readings.store(daysAgoAt(day, 15), 208.0) }
        val activity = openMainActivity().get()
        // Fully qualified because this class's own listOf would be chosen otherwise.
        val shown = kotlin.collections.listOf(
            R.id.navigation_item_daily_graph, R.id.navigation_item_daily_patterns, R.id.navigation_item_time_in_ranges,
            R.id.navigation_item_low_glucose, R.id.navigation_item_average_glucose, R.id.navigation_item_gmi, R.id.navigation_item_sensor_usage
        ).associateWith { reportTab(activity, it) }
        fun text(item: Int, id: Int) = shown[item]!!.findViewById<TextView>(id).text.toString()
        assertEquals("5 of 90 days of data", text(R.id.navigation_item_time_in_ranges, R.id.days_of_data))
        assertEquals("7.0", text(R.id.navigation_item_gmi, R.id.gmi_percent))
        assertEquals("53 mmol/mol", text(R.id.navigation_item_gmi, R.id.units))
    }

    /** J47: sensor usage over the 7 days picked shows its views and the sensor's active time from the stored readings. */
    @Test
    fun sensorUsageShowsItsFiguresFromTheStoredReadings() {
        val readings = StoredReadings()
        // 30 readings on the last 5 days, 28 of them viewed.
        for (day in 1..5) for (hour in 8..18 step 2) readings.store(daysAgoAt(day, hour), 120.0, viewed = day > 1 || hour < 16)
        val tab = reportTab(openMainActivity().get(), R.id.navigation_item_sensor_usage)
        // Picks the 7-day span, which the views per day and active time below are measured over.
        tab.findViewById<View>(R.id.time7).performClick()
        fun text(id: Int) = tab.findViewById<TextView>(id).text.toString()
        // 28 views over 7 days; 30 readings of the 7 * 285 expected are 1.5 %.
        idleMainLooperUntil(10_000) { text(R.id.average_views_per_day) == "4" }
        assertEquals("28", text(R.id.total_views))
        assertEquals("2", text(R.id.percentage_time_sensor_is_active))
    }

    /** J41: a touch at the daily graph's date opens the calendar. */
    @Test
    fun aTouchAtTheDailyGraphsDateOpensTheCalendar() {
        // One reading gives the daily graph data to show.
        StoredReadings().store(daysAgoAt(1, 9), 100.0)
        val tab = reportTab(openMainActivity().get(), R.id.navigation_item_daily_graph)
        tapAt(tab.findViewById(R.id.date_header))
        // The calendar is looked for in the fragment manager that holds the tab's fragment, found
        // from the tab's view.
        val reports = FragmentManager.findFragment<Fragment>(tab).parentFragmentManager
        idleMainLooperUntil(10_000) { reports.findFragmentByTag("calendar_picker") != null }
    }

    /** J42: daily patterns over the 14 days picked shows its days of data and the target range line. */
    @Test
    fun dailyPatternsShowsItsDaysOfDataAndTargetRange() {
        val readings = StoredReadings()
        (1..5).forEach { day -> readings.store(daysAgoAt(day, 9), 100.0); readings.store(daysAgoAt(day, 15), 208.0) }
        val activity = openMainActivity().get()
        val tab = reportTab(activity, R.id.navigation_item_daily_patterns)
        // Picks the 14-day span, so five days of readings read as 5 of 14.
        tab.findViewById<View>(R.id.time14).performClick()
        fun text(id: Int) = tab.findViewById<TextView>(id).text.toString()
        idleMainLooperUntil(10_000) { text(R.id.days_of_data) == "5 of 14 days of data" }
        // The unit text comes from the app's own string, so the check follows its wording.
        assertEquals("Target Range: 70 - 180 ${activity.getString(R.string.mgdl)}", text(R.id.graph_glucose_target_range))
    }

    /** J48: a report's share icon shows, and tapped it hands the report as a PNG to the share chooser. */
    @Test
    fun aReportsShareIconHandsItsPngToTheShareChooser() {
        val readings = StoredReadings()
        (1..5).forEach { day -> readings.store(daysAgoAt(day, 9), 100.0) }
        val activity = openMainActivity().get()
        val share = reportTab(activity, R.id.navigation_item_time_in_ranges).findViewById<View>(R.id.share)
        // The icon becomes enabled only after the report has loaded, so the click waits for it.
        idleMainLooperUntil(10_000) { share.isEnabled }
        // A non-zero size shows that the icon was laid out, not merely present.
        assertTrue(share.width > 0 && share.height > 0)
        share.performClick()
        // nextStartedActivity returns the intent the click started, here the chooser wrapping the
        // share intent.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/png", sent.type)
        // single() demands exactly one file in the cache's reports folder, and the shared Uri's
        // last segment must name it.
        val png = File(activity.cacheDir, "reports").listFiles()!!.single()
        assertEquals(png.name, sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.lastPathSegment)
        // ISO-8859-1 maps each byte to one character, so the first four bytes compare unchanged
        // with the standard PNG signature start.
        assertEquals("\u0089PNG", String(png.readBytes().copyOf(4), Charsets.ISO_8859_1))
    }

    /** A report's info icon explains the report: time in ranges and low glucose (the two report base classes). */
    @Test
    fun aReportsInfoIconExplainsIt() {
        val activity = openMainActivity().get()
        for ((item, message) in kotlin.collections.listOf(
            R.id.navigation_item_time_in_ranges to R.string.time_in_target_info_msg,
            R.id.navigation_item_low_glucose to R.string.low_glucose_info_msg_mg
        )) {
            reportTab(activity, item).findViewById<View>(R.id.info).performClick()
            // The previous pass dismisses its dialog, so this wait is met only by the new dialog
            // this item's icon opens.
            idleMainLooperUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            assertEquals(activity.getString(message), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
            // Without the dismiss, the next item's wait would pass at once on this dialog.
            ShadowDialog.getLatestDialog().dismiss()
        }
    }
}
