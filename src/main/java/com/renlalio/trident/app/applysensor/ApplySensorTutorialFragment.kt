package com.renlalio.trident.app.applysensor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.renlalio.trident.app.applysensor.adapter.ApplySensorAdapter
import com.renlalio.trident.app.applysensor.viewmodel.ApplySensorViewModel
import com.renlalio.trident.app.binding.ApplySensorBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.freestylelibre3.app.gb.R

/**
 * How to apply a sensor: the steps of ApplySensorViewModel in a pager with its indicator.
 */
class ApplySensorTutorialFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private lateinit var binding: ApplySensorBinding
    private val applySensorViewModel by viewModels<ApplySensorViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ApplySensorBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            this,
            R.string.helpItemTitleApplySensor,
            R.drawable.ic_arrow_back
        )
        binding.applySensorViewPager.adapter =
            ApplySensorAdapter(requireContext(), applySensorViewModel.uiModel)
        // Bound after the adapter is set, so the indicator sees the page count.
        binding.applySensorIndicator.setViewPager(binding.applySensorViewPager)
    }

    override fun onNavigationClick() {
        onBackPressed()
    }
}
