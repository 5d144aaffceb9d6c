/*
 * Shows the headphone step of the first-time alarms tutorial. Its view model is shared with the
 * other tutorial screens because it is scoped to the tutorial navigation graph's back stack entry.
 * Once the view exists, it sets up the toolbar and the Next button, then tells the shared view
 * model that the headphone step has begun.
 */
package com.renlalio.trident.app.ui.tutorials.alarmsFirstTime.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.alarms.tutorial.viewmodel.FirstTimeAlarmsTutorialViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.navigateByAction
import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.binding.HeadphoneAwareTutorialBinding

class FirstTimeAlarmsHeadphoneTutorialFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {
    private lateinit var binding: HeadphoneAwareTutorialBinding

    // The view model is scoped to the first-time alarms tutorial navigation graph
    private val backStackEntry by lazy { findNavController().getBackStackEntry(R.id.tutorial_first_time_alarms) }
    /**
     * Owner, creation extras and factory all come from the graph's back stack entry, so every
     * fragment in that graph gets the same instance. Resolving the entry throws if this fragment
     * is not inside that graph.
     */
    private val firstTimeAlarmsTutorialViewModel: FirstTimeAlarmsTutorialViewModel by viewModels(
        { backStackEntry },
        { backStackEntry.defaultViewModelCreationExtras },
        { backStackEntry.defaultViewModelProviderFactory },
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = HeadphoneAwareTutorialBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // Runs after setupViews, so the screen is fully wired before the view model reacts.
        firstTimeAlarmsTutorialViewModel.startHeadphoneTutorial()
    }

    private fun setupViews() {
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            this,
            R.string.alarms_tutorial_receive_alarms,
            R.drawable.ic_arrow_back,
        )

        binding.btnNext.setOnClickListener { onNextClicked(this, it) }
    }


    private fun onNextClicked(fragment: FirstTimeAlarmsHeadphoneTutorialFragment, view: View) {
        // Ignores clicks that arrive after the fragment has been detached, when navigating would
        // fail.
        if (!fragment.isAdded) {
            return
        }
        fragment.navController.navigateByAction(
            R.id.action_FirstTimeAlarmsHeadphoneTutorialFragment_To_FirstTimePhoneSettingsFragment,
        )
    }

    override fun onNavigationClick() {
        // The toolbar arrow uses the base fragment's back behaviour, unlike the first tutorial
        // screen, which pops its own controller.
        super.onBackPressed()
    }
}
