/*
 * Presents the glucose reading tutorial as swipeable pages with a page indicator. The page adapter
 * shares TutorialViewModel, scoped to the main navigation graph. The toolbar title follows the
 * selected page. On the last page it shows the important-notice title when AccountManager reports
 * the vitamin C warning first start, and on any other page it shows the glucose help title.
 */
package com.renlalio.trident.app.ui.help.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.navigation.navGraphViewModels
import androidx.viewpager2.widget.ViewPager2
import com.renlalio.trident.app.binding.GlucoseReadingBinding
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.ui.help.adapter.GlucoseReadingAdapter
import com.renlalio.trident.app.help.viewmodel.TutorialViewModel
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.freestylelibre3.app.gb.R

/**
 * Glucose reading: Fragment as a tutorial to help users understand how to read their Glucose readings.
 */
class GlucoseReadingTutorialFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private lateinit var binding: GlucoseReadingBinding
    private val glucoseReadingTutorialViewModel: TutorialViewModel by navGraphViewModels(R.id.nav_graph)
    /**
     * Assigned in setupViewPager. The page callback reads its itemCount, so it must be set before
     * any page is selected.
     */
    private lateinit var glucoseReadingTutorialAdapter: GlucoseReadingAdapter

    private fun setupViewPager() {
        glucoseReadingTutorialAdapter =
            GlucoseReadingAdapter(requireContext(), glucoseReadingTutorialViewModel)
        binding.glucoseReadingViewPager.adapter = glucoseReadingTutorialAdapter
        binding.glucoseReadingIndicator.setViewPager(binding.glucoseReadingViewPager)
        binding.glucoseReadingViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // With 4 pages the last index is 3, so only position 3 can show the notice title.
                // Every other page, including a swipe back from the last one, resets the help
                // title.
                if (position == glucoseReadingTutorialAdapter.itemCount - 1 && AccountManager.isVitaminCWarningFirstStart()) {
                    setToolbarTitle(R.string.modalTitleImportant)
                } else {
                    setToolbarTitle(R.string.glucoseHelp)
                }
            }
        })
    }

    /*
    Set Toolbar Title
     */
    fun setToolbarTitle(@StringRes title: Int) {
        // Redraws the title together with the back arrow and sets this fragment as the navigation
        // listener, so the arrow still calls onNavigationClick after each title change.
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            this,
            title,
            R.drawable.ic_arrow_back
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = GlucoseReadingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

}
