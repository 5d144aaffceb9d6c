/*
 * Shows the privacy notice in the web view of its WebViewFragment base, scrolled to an anchor
 * passed in the fragment arguments. It first uses a path stored by the agreements data store. If
 * that is missing, it asks the labeling service on the IO dispatcher for the latest
 * "privacy_notice" agreement in the app locale and uses the HTML path that call returns. A failure
 * is logged and nothing is loaded. Back presses and the toolbar arrow both pop the navigation back
 * stack directly, without using the web view's history.
 */
package com.renlalio.trident.app.ui.help.view

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import com.renlalio.trident.app.frameworks.ui.fragments.WebViewFragment
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.agreements.data.AgreementsDataStore
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PrivacyNoticeFragment : WebViewFragment() {
    private val TAG = PrivacyNoticeFragment::class.java.name

    /**
     * A getter rather than a stored field, so each access reads the current Bootstrapper instance.
     */
    private val agreementService: AgreementsDataStore
        get() = Bootstrapper.agreementsDataStore

    override fun setupToolbar() {
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            this, R.string.privacyNoticeTitle, R.drawable.ic_arrow_back
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing key yields "" and the page loads without an anchor; the result is null only
        // when there are no arguments, and then nothing is loaded.
        val anchorString = arguments?.getString("anchorString", "")
        if (anchorString != null) {
            loadPrivacyNotice(anchorString)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    private fun processBackPressed() {
        navController.popBackStack()
    }

    private fun loadPrivacyNotice(anchorString: String) {
        lifecycleScope.launch {
            binding.loadingProgressBar.show()

            var localPrivacyNoticePath = agreementService.fetchPrivacyNoticePath()
            binding.loadingProgressBar.hide()

            // No local copy: fetch the latest agreement from the labeling service
            if (localPrivacyNoticePath == null) {
                binding.loadingProgressBar.show()
                // Any exception from the service is caught and logged and becomes null, so the
                // page stays blank and no dialog is shown.
                localPrivacyNoticePath = withContext(Dispatchers.IO) {
                    try {
                        val newAgreementDTO =
                            serviceDirectory.labelingService.getLatestAgreementAndCacheIt(
                                getString(R.string.appLocale), "privacy_notice"
                            )
                        newAgreementDTO.htmlPath
                    } catch (e: Exception) {
                        Logger.error(TAG, "Failed to retrieve latest agreement", e)
                        null
                    }
                }
                binding.loadingProgressBar.hide()
            }
            if (localPrivacyNoticePath != null) {
                binding.abbottWebView.loadUrl("file:///" + localPrivacyNoticePath + anchorString)
            }
        }
    }
}
