package com.renlalio.trident.app.ui.tutorials.alarms.view

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renlalio.trident.app.binding.DoNotDisturbEnforcedBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.NotificationUtils
import com.freestylelibre3.app.gb.R

/**
 * Do Not Disturb access is required here: the screen sends the user to the phone's setting and
 * lets the app tour go on to the sensor only once access is granted.
 */
class DoNotDisturbEnforcedFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private lateinit var binding: DoNotDisturbEnforcedBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DoNotDisturbEnforcedBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            this,
            R.string.dnd_title,
            R.drawable.ic_arrow_back
        )
        binding.txtDoNotDisturbEnforcedHeader.text = getString(R.string.dnd_title)
        binding.txtDoNotDisturbEnforcedTitle.text =
            String.format(getString(R.string.dnd_force_permission_android_step_two), getString(R.string.app_name))
        binding.txtDoNotDisturbEnforcedSubTitle.text = getString(R.string.dnd_adjust_settings)
        binding.btnPhoneSettings.setOnClickListener {
            startActivity(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
        }
    }

    override fun onResume() {
        super.onResume()
        // Back from the phone's setting with access granted: the tour goes on to the sensor.
        if (NotificationUtils.isDndAccessGranted()) {
            NavigationUtil.navigateToSensorActivationGraph(navController, "newSensorApplyFragment")
        }
    }

    override fun onNavigationClick() {
        onBackPressed()
    }
}
