/*
 * Shows the help menu as a list of HelpViewModel's uiModel items. Tapping a row logs the item's
 * analytics event and navigates with its actionId and args. Row clicks are wired when a child
 * attaches to the window and cleared when it detaches. When the screen is opened with
 * openAlarmTutorial, it goes straight on to the alarm tutorial, and the view model's consumed flag
 * stops that jump from happening again when the view is recreated, for example on return from the
 * tutorial.
 */
package com.renlalio.trident.app.ui.help.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.trident.app.binding.HelpBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.help.viewmodel.HelpViewModel
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.ui.help.adapter.HelpAdapter
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.NavigationUtil
import com.freestylelibre3.app.gb.R

/**
 * The help menu: lists HelpViewModel's items and opens each item's destination with its bundle.
 */
class HelpFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private lateinit var binding: HelpBinding
    /**
     * Fragment-scoped, so openAlarmTutorialConsumed survives view recreation for as long as the
     * fragment lives.
     */
    private val helpViewModel: HelpViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // As on the other drawer screens, back goes to home.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            NavigationUtil.navigateToHome(navController)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = HelpBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.toolbarLayout.showTitleResWithNavigation(this, R.string.navigation_drawer_help, R.drawable.ic_menu)
        binding.toolbar.toolbarLayout.setAccessibilityContentDescription(0)

        // The same list backs the adapter and the click lookup, so an adapter position indexes it
        // directly.
        val helpItems = helpViewModel.uiModel
        binding.helpRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.helpRecyclerView.adapter = HelpAdapter(helpItems)
        // Each row opens its item's destination when tapped.
        binding.helpRecyclerView.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                view.setOnClickListener {
                    // The position is read at click time, not at attach time, so a recycled row
                    // maps to its current item; NO_POSITION, for a row not bound to an item, is
                    // ignored.
                    val position = binding.helpRecyclerView.getChildAdapterPosition(view)
                    if (position != RecyclerView.NO_POSITION) {
                        val item = helpItems[position]
                        ServiceDirectory.INSTANCE.analyticsManager.event(item.analyticsEventName)
                        navController.navigate(item.actionId, item.args)
                    }
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                // Cleared on detach so that a row held in the recycler's pool carries no stale
                // listener.
                view.setOnClickListener(null)
            }
        })

        // Opened with openAlarmTutorial, the menu goes straight on to the alarms tutorial, once.
        val args = HelpMenuFragmentArgs.fromBundle(arguments ?: Bundle())
        if (args.openAlarmTutorial && !helpViewModel.openAlarmTutorialConsumed) {
            // The flag is set before navigating, so a view recreated on the way back does not
            // start the tutorial again.
            helpViewModel.openAlarmTutorialConsumed = true
            navController.navigate(R.id.action_helpFragment_to_AlarmTutorialFragment)
        }
    }

    /**
     * The toolbar's navigation icon is the menu icon, so it toggles the drawer.
     */
    override fun onNavigationClick() {
        tridentMainViewModel.shouldToggleDrawer()
    }
}
