package com.renlalio.trident.app.ui.help.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.renlalio.trident.app.binding.ScanSensorTutorialBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.help.viewmodel.ScanSensorViewModel
import com.renlalio.trident.app.ui.help.adapter.ScanSensorAdapter
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.freestylelibre3.app.gb.R

/**
 * How to scan a sensor: the steps of ScanSensorViewModel in a pager with its indicator.
 */
class ScanSensorTutorialFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private lateinit var binding: ScanSensorTutorialBinding
    private val scanSensorViewModel by viewModels<ScanSensorViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ScanSensorTutorialBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            this,
            R.string.helpItemTitleScanSensor,
            R.drawable.ic_arrow_back
        )
        binding.startSensorViewPager.adapter =
            ScanSensorAdapter(requireContext(), scanSensorViewModel.uiModel)
        // Bound after the adapter is set, so the indicator sees the page count.
        binding.startSensorIndicator.setViewPager(binding.startSensorViewPager)
    }

    override fun onNavigationClick() {
        onBackPressed()
    }
}
