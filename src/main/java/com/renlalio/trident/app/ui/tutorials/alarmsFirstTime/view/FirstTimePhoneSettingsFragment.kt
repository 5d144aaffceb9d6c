/*
 * Drives one step of a first-time alarms tutorial: it shows a message split into title and
 * subtitle over a looping animation, and lets the shared view model decide when phone settings are
 * requested and when the step is done. Tapping Next only notifies the view model. The fragment
 * then acts on the events it observes: a PhoneSettingsRequest starts a settings activity, and
 * PhoneSettingsDone navigates on. Activity and permission results return through the fragment's
 * callbacks and go straight back to the same view model, so the request code carried by the event
 * ties the round trip together.
 */
package com.renlalio.trident.app.ui.tutorials.alarmsFirstTime.view

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.binding.GlucoseSettingsBinding
import com.renlalio.trident.app.alarms.tutorial.viewmodel.FirstTimeAlarmsTutorialViewModel
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.SystemSettingsHelper
import com.renlalio.trident.app.util.navigateByAction
import com.airbnb.lottie.LottieDrawable
import com.freestylelibre3.app.gb.R

/**
 * Tutorial screen that asks the user to check the phone settings needed to receive alarms.
 */
class FirstTimePhoneSettingsFragment : AbbottBaseFragment(),
    AppToolbar.NavigationClickListener {

    /**
     * Scoped to the tutorial_first_time_alarms navigation graph, so every destination in that
     * graph shares this instance and its state while the user moves between tutorial steps.
     */
    private val firstTimeAlarmsTutorialViewModel: FirstTimeAlarmsTutorialViewModel by navGraphViewModels(
        R.id.tutorial_first_time_alarms
    )

    /**
     * Assigned in onCreateView; reading it earlier throws because it is lateinit.
     */
    private lateinit var binding: GlucoseSettingsBinding

    /**
     * Kept as one field instance and registered against viewLifecycleOwner, so it stops receiving
     * events once the view is destroyed and is re-attached when the view is recreated.
     */
    private val firstTimePhoneSettingsTutorialObserver =
        Observer<FirstTimeAlarmsTutorialViewModel.PhoneSettingsTutorialEvent> { event ->
            onTutorialStateChanged(event)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = GlucoseSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            listener = this,
            titleResId = R.string.alarms_tutorial_receive_alarms,
            navigationIconResId = R.drawable.ic_arrow_back
        )
        populateTexts()
        setupNextButton()

        firstTimeAlarmsTutorialViewModel.phoneSettingsTutorialLiveEvent.observe(
            viewLifecycleOwner,
            firstTimePhoneSettingsTutorialObserver
        )
    }

    private fun setupNextButton() {
        binding.btnNext.setOnClickListener { onNextClicked(it) }
    }

    private fun onNextClicked(view: View) {
        firstTimeAlarmsTutorialViewModel.requestPhoneSettingsAccess()
    }

    /**
     * Only the two event types handled here have an effect, and any other event is ignored; the
     * early return keeps a request from also being compared with PhoneSettingsDone.
     */
    private fun onTutorialStateChanged(event: FirstTimeAlarmsTutorialViewModel.PhoneSettingsTutorialEvent) {
        if (event is FirstTimeAlarmsTutorialViewModel.PhoneSettingsTutorialEvent.PhoneSettingsRequest) {
            openSettingsForResult(event.requestCode)
            return
        }
        if (event == FirstTimeAlarmsTutorialViewModel.PhoneSettingsTutorialEvent.PhoneSettingsDone) {
            navController.navigateByAction(R.id.action_FirstTimePhoneSettingsFragment_To_FirstTimeDoNotDisturbFragment)
        }
    }

    override fun onActionClick() {
        super.onActionClick()
    }

    override fun onNavigationClick() {
        super.onBackPressed()
    }

    /**
     * The request code comes from the observed event, which lets the view model recognise the
     * matching onActivityResult call.
     */
    private fun openSettingsForResult(requestCode: Int) {
        val settingsIntent = SystemSettingsHelper.ignoreBatteryOptimizationsIntent

        startActivityForResult(settingsIntent, requestCode)
    }

    /**
     * Every result is forwarded without checking the request code, leaving the view model to match
     * it against the code it issued.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        firstTimeAlarmsTutorialViewModel.onPhoneSettingsActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        firstTimeAlarmsTutorialViewModel.onPhoneSettingsPermissionResult(requestCode, permissions, grantResults)
    }

    private fun populateTexts() = with(binding) {
        txtGlucoseAlarmHeader.text = getString(R.string.alarms_tutorial_check_settings)
        txtGlucoseAlarmTitle.text = getString(R.string.alarms_tutorial_check_settings_msg1)
        // The message is split at its first blank line. For "Check X\n\nThen Y" the title gets
        // "Check X" and the subtitle gets "Then Y", because the +2 skips both newlines. With no
        // blank line, the whole text goes to the title and the subtitle keeps whatever the layout
        // gave it.
        val fullString: String = getString(R.string.alarms_tutorial_check_settings_msg1)
        if (fullString.indexOf("\n\n") != -1) {
            txtGlucoseAlarmTitle.text = fullString.substring(0, fullString.indexOf("\n\n"))
            txtGlucoseAlarmSubTitle.text = fullString.substring(fullString.indexOf("\n\n") + 2)
        } else {
            txtGlucoseAlarmTitle.text = fullString
        }

        // Makes links inside the title text respond to taps.
        txtGlucoseAlarmTitle.movementMethod = LinkMovementMethod.getInstance()
        lottieAnimationView.setAnimation(R.raw.fls2_t4)
        // Loops the animation for as long as the view exists.
        lottieAnimationView.repeatCount = LottieDrawable.INFINITE
    }
}
