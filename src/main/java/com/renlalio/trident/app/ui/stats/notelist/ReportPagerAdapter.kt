/*
 * Supplies the report pages for a FragmentPagerAdapter from a list of report names. Each name is
 * both the page title and the key that chooses the page's fragment. getItem compares the name at a
 * position with localized string resources and creates the matching report fragment. The page
 * count and titles come straight from the list, and a null list gives zero pages.
 */
package com.renlalio.trident.app.ui.stats.notelist

import android.content.res.Resources
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.renlalio.trident.app.ui.stats.DailySummaryFragment
import com.renlalio.trident.app.ui.stats.view.AverageGlucoseGraphFragment
import com.renlalio.trident.app.ui.stats.view.DailyPatternsFragment
import com.renlalio.trident.app.ui.stats.view.GlucoseManagementIndicatorFragment
import com.renlalio.trident.app.ui.stats.view.LowGlucoseGraphFragment
import com.renlalio.trident.app.ui.stats.view.SensorUsageFragment
import com.renlalio.trident.app.ui.stats.view.TimeInRangesGraphFragment
import com.freestylelibre3.app.gb.R

class ReportPagerAdapter(
    fragmentManager: FragmentManager,
    behavior: Int,
    private val resources: Resources?,
    private val reportNamesList: List<String>?
) : FragmentPagerAdapter(fragmentManager, behavior) {

    override fun getCount(): Int = reportNamesList?.count() ?: 0

    /**
     * get throws if position falls outside the list.
     */
    override fun getPageTitle(position: Int): CharSequence? = reportNamesList?.get(position)

    override fun getItem(position: Int): Fragment {
        val title = reportNamesList?.get(position)
        // Matching uses exact equality with strings from the current resources, so the names must
        // be built from those same resources. The first matching branch wins.
        when {
            title == resources?.getString(R.string.navigation_drawer_daily_patterns) -> return DailyPatternsFragment.newInstance()
            title == resources?.getString(R.string.navigation_drawer_time_in_target) -> return TimeInRangesGraphFragment.newInstance()
            title == resources?.getString(R.string.navigation_drawer_low_glucose) -> return LowGlucoseGraphFragment.createInstance()
            title == resources?.getString(R.string.navigation_drawer_average_glucose) -> return AverageGlucoseGraphFragment.newInstance()
            title == resources?.getString(R.string.navigation_drawer_daily_graph) -> return DailySummaryFragment.newInstance()
            title == resources?.getString(R.string.menuGMI) -> return GlucoseManagementIndicatorFragment.createInstance()
            title == resources?.getString(R.string.navigation_drawer_sensor_usage) -> return SensorUsageFragment.createFragment()

            else -> {
                // Any name with no matching branch throws here, so every name in the list needs
                // its own case above.
                throw Exception("Fragment for $title not implemented yet!")
            }
        }
    }

}
