package com.renlalio.trident.app.ui.oscompatibility.view

import android.os.Bundle
import android.view.View
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.frameworks.ui.fragments.WebViewFragment
import com.freestylelibre3.app.gb.R

/**
 * The compatibility guide: the configured CompatibilityGuideURL page, opened from the OS
 * compatibility screen (which only navigates here when the URL is valid).
 */
class OSCompatibilityGuideFragment : WebViewFragment() {

    override fun setupToolbar() {
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            listener = this,
            titleResId = R.string.compatibility_header,
            navigationIconResId = R.drawable.ic_arrow_back
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.abbottWebView.loadUrl(
            AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.CompatibilityGuideURL.toString()).toString()
        )
    }
}
