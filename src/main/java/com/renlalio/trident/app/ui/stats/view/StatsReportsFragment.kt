/*
 * Builds one tab per report title and pages between them, opening on the title named in the
 * arguments. The same list gives both the tab labels and the lookup for the requested report, so
 * its order sets the tab positions. In masked mode the list holds only the sensor usage title.
 */
package com.renlalio.trident.app.ui.stats.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import com.renlalio.trident.app.binding.StatsReportsBinding
import com.renlalio.trident.app.ui.stats.notelist.ReportPagerAdapter
import com.renlalio.trident.app.ui.stats.viewmodel.MaskedModeViewModel
import com.freestylelibre3.app.gb.R

/**
 * The reports screen: one tab per report, in the drawer's order, opened on the report whose title
 * the drawer passed as fragment_to_launch. In masked mode only the sensor usage report is listed.
 */
class StatsReportsFragment : Fragment() {

    /**
     * Null outside the view's lifetime.
     */
    private var binding: StatsReportsBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = StatsReportsBinding.bind(inflater.inflate(R.layout.fragment_stats_reports, container, false))
        this.binding = binding

        val reportNames = reportNames()
        binding.viewPager.adapter = ReportPagerAdapter(
            childFragmentManager,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
            resources,
            reportNames
        )
        binding.tabLayout.setupWithViewPager(binding.viewPager)

        // An unknown or missing title leaves the first report selected.
        val requested = arguments?.getCharSequence(FRAGMENT_TO_LAUNCH)?.toString()
        // indexOf returns -1 for a null or unmatched title, which leaves the first tab selected.
        // For example, the GMI title picks index 5 normally, but in masked mode it is not in the
        // list, so the single sensor usage tab shows.
        val index = reportNames.indexOf(requested)
        if (index >= 0) {
            binding.viewPager.currentItem = index
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun reportNames(): List<String> =
        if (ViewModelProvider(this).get(MaskedModeViewModel::class.java).isMaskedMode()) {
            listOf(getString(R.string.navigation_drawer_sensor_usage))
        } else {
            listOf(
                R.string.navigation_drawer_daily_graph,
                R.string.navigation_drawer_daily_patterns,
                R.string.navigation_drawer_time_in_target,
                R.string.navigation_drawer_low_glucose,
                R.string.navigation_drawer_average_glucose,
                R.string.menuGMI,
                R.string.navigation_drawer_sensor_usage
            ).map { getString(it) }
        }

    companion object {
        const val FRAGMENT_TO_LAUNCH = "fragment_to_launch"
    }
}
