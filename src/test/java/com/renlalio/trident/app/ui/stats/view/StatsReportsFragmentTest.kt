package com.renlalio.trident.app.ui.stats.view

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import com.freestylelibre3.app.gb.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class StatsReportsFragmentTest {
    /** The drawer's report item opens the reports on the page whose title it passes. */
    @Test
    fun opensOnTheReportNamedByFragmentToLaunch() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = StatsReportsFragment().apply {
            arguments = bundleOf(StatsReportsFragment.FRAGMENT_TO_LAUNCH to activity.getString(R.string.menuGMI))
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val pager = fragment.requireView().findViewById<ViewPager>(R.id.view_pager)
        assertEquals(7, pager.adapter!!.count)
        assertEquals(5, pager.currentItem)
        assertEquals(activity.getString(R.string.navigation_drawer_sensor_usage), pager.adapter!!.getPageTitle(6))
    }
}
