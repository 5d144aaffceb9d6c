/*
 * Shows a paged sensor tutorial. When the argument scanSensor is true, it inflates the scan layout
 * and pages ScanSensorViewModel's steps; otherwise it uses the apply layout and
 * ApplySensorViewModel's steps. Both paths share showSteps, which sets the toolbar title with a
 * back arrow, attaches the adapter and binds the circle indicator. All of this is built in
 * onCreateView, and the toolbar arrow acts as back.
 */
package com.renlalio.trident.app.ui.help.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.renlalio.trident.app.applysensor.adapter.ApplySensorAdapter
import com.renlalio.trident.app.applysensor.viewmodel.ApplySensorViewModel
import com.renlalio.trident.app.binding.ApplySensorBinding
import com.renlalio.trident.app.binding.ScanSensorTutorialBinding
import com.renlalio.trident.app.binding.ToolbarBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.help.viewmodel.ScanSensorViewModel
import com.renlalio.trident.app.ui.help.adapter.ScanSensorAdapter
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.freestylelibre3.app.gb.R
import me.relex.circleindicator.CircleIndicator3

/**
 * How to apply a sensor (the steps of ApplySensorViewModel) or, with the argument scanSensor, how
 * to scan one (the steps of ScanSensorViewModel): the steps in a pager with its indicator.
 */
class SensorTutorialFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Both view models are created lazily, so only the one for the chosen tutorial is ever built.
     */
    private val applySensorViewModel by viewModels<ApplySensorViewModel>()
    private val scanSensorViewModel by viewModels<ScanSensorViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A missing arguments bundle, or a missing or false scanSensor, falls through to the apply
        // sensor tutorial.
        if (arguments?.getBoolean("scanSensor") == true) {
            val binding = ScanSensorTutorialBinding.inflate(inflater, container, false)
            showSteps(binding.toolbar, R.string.helpItemTitleScanSensor, binding.startSensorViewPager,
                binding.startSensorIndicator, ScanSensorAdapter(requireContext(), scanSensorViewModel.uiModel))
            return binding.root
        }
        val binding = ApplySensorBinding.inflate(inflater, container, false)
        showSteps(binding.toolbar, R.string.helpItemTitleApplySensor, binding.applySensorViewPager,
            binding.applySensorIndicator, ApplySensorAdapter(requireContext(), applySensorViewModel.uiModel))
        return binding.root
    }

    private fun showSteps(
        toolbar: ToolbarBinding,
        title: Int,
        pager: ViewPager2,
        indicator: CircleIndicator3,
        adapter: RecyclerView.Adapter<*>
    ) {
        // The title differs per tutorial, but the back arrow icon is the same for both.
        toolbar.toolbarLayout.showTitleResWithNavigation(this, title, R.drawable.ic_arrow_back)
        pager.adapter = adapter
        // Bound after the adapter is set, so the indicator sees the page count.
        indicator.setViewPager(pager)
    }

    override fun onNavigationClick() {
        onBackPressed()
    }
}
