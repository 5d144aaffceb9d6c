/*
 * Shows the first screen of the first-time alarms tutorial, with a looping animation chosen by
 * layout direction, a header and a title. It starts the view model that it shares through the
 * tutorial graph's back stack entry, so the headphone step after it reuses the same instance. The
 * system back button and the toolbar arrow both go through processBackPressed, which pops the
 * navigation stack. Next moves on to the headphone step.
 */
package com.renlalio.trident.app.ui.tutorials.alarmsFirstTime.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.alarms.tutorial.viewmodel.FirstTimeAlarmsTutorialViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.navigateBack
import com.renlalio.trident.app.util.navigateByAction
import com.airbnb.lottie.LottieDrawable
import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.binding.GlucoseSettingsBinding

class FirstTimeAlarmsTutorialFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {
    private lateinit var binding: GlucoseSettingsBinding

    // The view model is scoped to the first-time alarms tutorial navigation graph
    private val backStackEntry by lazy { findNavController().getBackStackEntry(R.id.tutorial_first_time_alarms) }
    /**
     * Every screen in the tutorial graph sees the same view model state because all three lambdas
     * come from the graph entry. The lookup throws if this fragment is shown outside that graph.
     */
    private val firstTimeAlarmsTutorialViewModel: FirstTimeAlarmsTutorialViewModel by viewModels(
        { backStackEntry },
        { backStackEntry.defaultViewModelCreationExtras },
        { backStackEntry.defaultViewModelProviderFactory },
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is registered in onCreate with this fragment as lifecycle owner. It
        // intercepts back presses only while the fragment is at least started, and it is removed
        // when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = GlucoseSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // Calls start here, while the headphone screen calls startHeadphoneTutorial on the same
        // shared instance.
        firstTimeAlarmsTutorialViewModel.start()
    }

    private fun setupViews() {
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            this,
            R.string.alarms_tutorial_receive_alarms,
            R.drawable.ic_arrow_back,
        )

        // Right-to-left layouts get a separate animation resource, with margin_32 padding on every
        // side. Left-to-right layouts reset the padding to zero, so neither branch depends on the
        // layout's default padding.
        if (DeviceInfo.isRightToLeft(requireContext())) {
            binding.lottieAnimationView.setAnimation(R.raw.fls2_t2_rtl)
            val padding = resources.getDimensionPixelSize(R.dimen.margin_32)
            binding.lottieAnimationView.setPadding(padding, padding, padding, padding)
        } else {
            binding.lottieAnimationView.setAnimation(R.raw.fls2_t2)
            binding.lottieAnimationView.setPadding(0, 0, 0, 0)
        }

        // With INFINITE, the animation keeps looping for as long as the screen is shown.
        binding.lottieAnimationView.repeatCount = LottieDrawable.INFINITE

        binding.txtGlucoseAlarmHeader.text = this.getString(R.string.alarms_tutorial_receive_alarms)
        binding.txtGlucoseAlarmTitle.text = this.getString(R.string.alarms_tutorial_receive_alarms_msg1)

        binding.btnNext.setOnClickListener { onNextClicked(this, it) }
    }


    private fun onNextClicked(fragment: FirstTimeAlarmsTutorialFragment, view: View) {
        // Skips navigation when a click is delivered after the fragment has been detached.
        if (!fragment.isAdded) {
            return
        }
        fragment.navController.navigateByAction(
            R.id.action_FirstTimeAlarmsTutorialFragment_To_FirstTimeAlarmsHeadphoneTutorialFragment,
        )
    }

    private fun processBackPressed() {
        // Pops the controller rather than calling the base back handler, so both back paths behave
        // the same.
        navController.navigateBack()
    }

    override fun onNavigationClick() {
        processBackPressed()
    }
}
