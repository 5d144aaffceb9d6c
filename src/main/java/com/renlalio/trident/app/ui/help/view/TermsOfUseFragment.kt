/*
 * Shows the accepted terms of use in the inherited web view, loaded from a local file path
 * supplied by the agreements manager. The path is fetched in a coroutine bound to the fragment's
 * lifecycle while a progress bar is visible, then loaded as a file URL. The toolbar arrow and the
 * system back button both go through processBackPressed, which pops one nav back stack entry.
 */
package com.renlalio.trident.app.ui.help.view

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import com.renlalio.trident.app.agreements.AgreementsManager
import com.renlalio.trident.app.frameworks.ui.fragments.WebViewFragment
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.launch

class TermsOfUseFragment : WebViewFragment(), AppToolbar.NavigationClickListener {

    private fun getAgreementRepository(): AgreementsManager {
        return Bootstrapper.agreementsManager
    }

    override fun setupToolbar() {
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            listener = this,
            titleResId = R.string.termsOfUseTitle,
            navigationIconResId = R.drawable.ic_arrow_back
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showAcceptedTermsOfUseAgreement()
    }

    private fun showAcceptedTermsOfUseAgreement() {
        // lifecycleScope cancels this work if the fragment is destroyed before the path arrives.
        lifecycleScope.launch {
            binding.loadingProgressBar.show()
            val agreementPath = getAgreementRepository().getTermsOfUseAgreementPath()
            binding.loadingProgressBar.hide()
            // Prefixes the path with the file scheme so the web view reads it from local storage.
            binding.abbottWebView.loadUrl("file:///$agreementPath")
        }
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    private fun processBackPressed() {
        navController.popBackStack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered with the fragment as owner, so this replaces default back handling only while
        // the fragment is at least started.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }
}
