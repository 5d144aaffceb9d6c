package com.renlalio.trident.app.ui.tutorials.alarms.view

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.navGraphViewModels
import com.airbnb.lottie.LottieDrawable
import com.renlalio.trident.app.alarms.tutorial.prefs.AlarmTutorialPrefs
import com.renlalio.trident.app.alarms.tutorial.viewmodel.FirstTimeAlarmsTutorialViewModel
import com.renlalio.trident.app.binding.DoNotDisturbBinding
import com.renlalio.trident.app.binding.DoNotDisturbEnforcedBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.NotificationUtils
import com.freestylelibre3.app.gb.R

/**
 * Asks for Do Not Disturb access so that alarms can sound through it. It is the last screen of
 * the first-time alarms tutorial, where FirstTimeAlarmsTutorialViewModel leads on and the
 * tutorial is marked complete, and of the app tour, which then goes on to the sensor. At
 * doNotDisturbEnforcedFragment the access is required: the screen sends the user to the phone's
 * setting and lets the app tour go on to the sensor only once access is granted.
 */
class DoNotDisturbFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private lateinit var binding: DoNotDisturbBinding
    private lateinit var enforcedBinding: DoNotDisturbEnforcedBinding

    private val firstTimeAlarmsTutorialViewModel: FirstTimeAlarmsTutorialViewModel by navGraphViewModels(
        R.id.tutorial_first_time_alarms
    )

    /** Reached from the first-time alarms tutorial rather than from the app tour. */
    private val isFirstTimeTutorial: Boolean
        get() = navController.currentDestination?.id == R.id.firstTimeDoNotDisturbFragment

    private val isEnforced: Boolean
        get() = navController.currentDestination?.id == R.id.doNotDisturbEnforcedFragment

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        if (isEnforced) {
            enforcedBinding = DoNotDisturbEnforcedBinding.inflate(inflater, container, false)
            return enforcedBinding.root
        }
        binding = DoNotDisturbBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (if (isEnforced) enforcedBinding.toolbar else binding.toolbar).toolbarLayout.showTitleResWithNavigation(
            this,
            R.string.dnd_title,
            R.drawable.ic_arrow_back
        )
        if (isEnforced) {
            enforcedBinding.txtDoNotDisturbEnforcedHeader.text = getString(R.string.dnd_title)
            enforcedBinding.txtDoNotDisturbEnforcedTitle.text =
                String.format(getString(R.string.dnd_force_permission_android_step_two), getString(R.string.app_name))
            enforcedBinding.txtDoNotDisturbEnforcedSubTitle.text = getString(R.string.dnd_adjust_settings)
            enforcedBinding.btnPhoneSettings.setOnClickListener {
                startActivity(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
            }
            return
        }
        binding.txtDoNotDisturbHeader.text = getString(R.string.dnd_title)
        // Text after the first blank line of the message goes to the subtitle.
        val message = getString(R.string.dnd_message_android)
        if (message.indexOf("\n\n") != -1) {
            binding.txtDoNotDisturbTitle.text = message.substring(0, message.indexOf("\n\n"))
            binding.txtDoNotDisturbSubTitle.text = message.substring(message.indexOf("\n\n") + 2)
        } else {
            binding.txtDoNotDisturbTitle.text = message
        }
        binding.imgDoNotDisturb.visibility = View.GONE
        binding.lottieAnimationView.setAnimation(R.raw.dnd_lottie)
        binding.lottieAnimationView.repeatCount = LottieDrawable.INFINITE

        if (isFirstTimeTutorial) {
            firstTimeAlarmsTutorialViewModel.doNotDisturbTutorialLiveEvent.observe(viewLifecycleOwner) { event ->
                onDoNotDisturbTutorialEvent(event)
            }
            binding.btnNext.setOnClickListener { firstTimeAlarmsTutorialViewModel.requestDoNotDisturbAccess() }
        } else {
            binding.btnNext.setOnClickListener {
                if (NotificationUtils.isDndAccessGranted()) {
                    finishAppTour()
                } else {
                    openDoNotDisturbAccessSettings(REQUEST_CODE_DND_ACCESS)
                }
            }
        }
    }

    private fun onDoNotDisturbTutorialEvent(event: FirstTimeAlarmsTutorialViewModel.DoNotDisturbTutorialEvent) {
        when (event) {
            is FirstTimeAlarmsTutorialViewModel.DoNotDisturbTutorialEvent.DoNotDisturbRequest ->
                openDoNotDisturbAccessSettings(event.requestCode)

            FirstTimeAlarmsTutorialViewModel.DoNotDisturbTutorialEvent.DoNotDisturbGranted -> {
                AlarmTutorialPrefs.setAlarmConfigTutorialCompleted(true)
                NavigationUtil.navigateToHome(navController)
            }

            FirstTimeAlarmsTutorialViewModel.DoNotDisturbTutorialEvent.AlarmsNotConfigured -> {
                AlarmTutorialPrefs.setAlarmConfigTutorialCompleted(true)
                NavigationUtil.navigateToId(navController, R.id.alarms_graph)
            }
        }
    }

    private fun openDoNotDisturbAccessSettings(requestCode: Int) {
        startActivityForResult(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), requestCode)
    }

    /** The app tour ends with this screen and goes on to starting the sensor. */
    private fun finishAppTour() {
        NavigationUtil.navigateToSensorActivationGraph(navController, "newSensorApplyFragment")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (isFirstTimeTutorial) {
            firstTimeAlarmsTutorialViewModel.onDoNotDisturbActivityResult(requestCode, resultCode, data)
        } else if (requestCode == REQUEST_CODE_DND_ACCESS) {
            finishAppTour()
        }
    }

    override fun onResume() {
        super.onResume()
        // Back from the phone's setting with access granted: the tour goes on to the sensor.
        if (isEnforced && NotificationUtils.isDndAccessGranted()) {
            finishAppTour()
        }
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

    companion object {
        private const val REQUEST_CODE_DND_ACCESS = 1014
    }
}
