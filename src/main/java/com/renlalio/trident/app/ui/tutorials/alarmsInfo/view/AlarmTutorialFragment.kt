/*
 * Shows a swipeable alarms tutorial and reports to analytics how the user moves through it. The
 * pager's pages come from the view model's uiModel, and the indicator follows the same pager. A
 * page callback compares each new position with the last one to log a previous or next slide. The
 * back arrow either opens the alarms graph or pops back, depending on a navigation argument, and
 * tearing down the view logs the tutorial as complete.
 */
package com.renlalio.trident.app.ui.tutorials.alarmsInfo.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import androidx.viewpager2.widget.ViewPager2
import com.renlalio.trident.app.binding.AlarmTutorialBinding
import com.renlalio.trident.app.alarms.tutorial.adapter.AlarmTutorialAdapter
import com.renlalio.trident.app.alarmtutorial.viewmodel.AlarmTutorialViewModel
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.navigateByAction
import com.freestylelibre3.app.gb.R

class AlarmTutorialFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {
    private val args by navArgs<AlarmTutorialFragmentArgs>()
    private val alarmTutorialViewModel by viewModels<AlarmTutorialViewModel>()
    private lateinit var binding: AlarmTutorialBinding
    /**
     * Last position seen by the page callback, starting at the first page; it is not updated for
     * the skipped initial selection.
     */
    private var previousPosition = 0
    /**
     * Stays false until the pager delivers its first onPageSelected, which flips it and is not
     * logged.
     */
    private var avoidDefaultSelection = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AlarmTutorialBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupViewPager()
    }

    private fun setupToolbar() {
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            listener = this,
            titleResId = R.string.alarms_tutorial_receive_alarms,
            navigationIconResId = R.drawable.ic_arrow_back
        )
    }

    private fun setupViewPager() {
        val context = requireContext()
        val uiModel = alarmTutorialViewModel.uiModel
        binding.alarmTutorialViewPager.apply {
            adapter = AlarmTutorialAdapter(context, uiModel)
        }

        binding.alarmTutorialIndicator.apply {
            setViewPager(binding.alarmTutorialViewPager)
        }

        binding.alarmTutorialViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // The first selection is the pager's initial page, not a user swipe
                if (!avoidDefaultSelection) {
                    avoidDefaultSelection = true
                    return
                }
                // A move from page 2 to page 1 gives 2 > 1 and logs a previous slide. A move from
                // 0 to 1, or a repeat of the same position, falls through to the next slide event.
                if (previousPosition > position) {
                    ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmsConfigurations.SlideToPreviousAlarmsTutorialScreen.key)
                } else {
                    ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmsConfigurations.SlideToNextAlarmsTutorialScreen.key)
                }

                previousPosition = position
            }
        })
    }

    override fun onActionClick() {
        super.onActionClick()
    }

    override fun onNavigationClick() {
        // When the argument is true, the back arrow navigates to alarms_graph instead of popping
        // the back stack.
        if (args.openAlarmTutorial) {
            navController.navigateByAction(R.id.alarms_graph)
        } else {
            onBackPressed()
        }
    }

    /**
     * Fires whenever the view is destroyed, whatever route took the user out of the tutorial.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmsConfigurations.CompleteAlarmsTutorial.key)
    }
}
