/*
 * Shows a help document in the WebView inherited from WebViewFragment, choosing what to load from
 * the "ACTION_GUIDE_TYPE" argument. onViewCreated dispatches to one of two loaders. Each loader
 * shows the progress bar, gets a local file path from labelingService on the IO dispatcher, then
 * either loads that path as a file URL or shows an error dialog whose OK button logs an analytics
 * event. For the safety information guide, both the toolbar arrow and the system back button
 * navigate up.
 */
package com.renlalio.trident.app.ui.help.view

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.renlalio.trident.app.frameworks.ui.fragments.WebViewFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UsersManualFragment : WebViewFragment(), AppToolbar.NavigationClickListener {

    /**
     * Handles the four labeling guide types, passing guideType through unchanged as the key for
     * getLabelingResource.
     */
    private fun loadLabelingResource(guideType: String) {
        lifecycleScope.launch {
            binding.loadingProgressBar.show()
            // The lookup runs on Dispatchers.IO to keep file access off the main thread, and the
            // coroutine returns to the lifecycle scope's dispatcher before it touches any views.
            val labelingLocalResponse = withContext(Dispatchers.IO) {
                serviceDirectory.labelingService.getLabelingResource(guideType)
            }
            binding.loadingProgressBar.hide()

            if (labelingLocalResponse.htmlPath != null) {
                binding.abbottWebView.loadUrl("file://" + labelingLocalResponse.htmlPath)
            } else {
                // Something went wrong; so we'll just stop here
                hideProgressBar()
                // Error dialog with an OK button that logs the failure
                requireContext().showAlertDialog {
                    setMessage("Error Loading page")
                    setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                        dialog.dismiss()
                        // The failure is logged only when the user taps OK, with the reason
                        // "ns_unreachable".
                        val bundle = Bundle()
                        bundle.putString("app_error_reason", "ns_unreachable")
                        ServiceDirectory.INSTANCE.analyticsManager.logEvent(
                            "app_error ",
                            bundle
                        )
                    }
                }
            }
        }
    }

    private fun loadUserGuide() {
        lifecycleScope.launch {
            binding.loadingProgressBar.show()
            val labelingUri = withContext(Dispatchers.IO) {
                // The manual is chosen by the glucose unit name that DeviceInfo reports.
                serviceDirectory.labelingService.getUserManual(DeviceInfo.getGlucoseUnitName())
            }
            binding.loadingProgressBar.hide()

            if (labelingUri != null) {
                binding.abbottWebView.loadUrl("file:///$labelingUri")
            } else {
                // Something went wrong; so we'll just stop here
                hideProgressBar()
                // Error dialog with an OK button that logs the failure
                requireContext().showAlertDialog {
                    setMessage("Error Loading page")
                    setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                        dialog.dismiss()
                        val bundle = Bundle()
                        bundle.putString("app_error_reason", "ns_unreachable")
                        ServiceDirectory.INSTANCE.analyticsManager.logEvent(
                            "app_error ",
                            bundle
                        )
                    }
                }
            }
        }
    }

    private fun loadGuideFromArguments() {

        // The cast needs the argument to be present, so a missing key fails here before the when
        // runs.
        val guideType = arguments?.getString("ACTION_GUIDE_TYPE") as String

        // Any other value matches no branch, so no loader starts and no page is loaded.
        when (arguments?.getString("ACTION_GUIDE_TYPE") as String) {
            "USER_GUIDE" -> loadUserGuide()
            "quick_start_guide", "safety_information", "quick_reference_guide", "product_insert" ->
                loadLabelingResource(guideType)
        }
    }

    // region Binding Methods

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Called after super so the base class's view setup runs first.
        loadGuideFromArguments()
    }

    override fun setupToolbar() {

        val title = arguments?.getString("TITLE") as String

        // Show title with back navigation
        binding.toolbar.toolbarLayout.showTitleWithNavigation(this, title, R.drawable.ic_arrow_back)

        if ((arguments?.getString("ACTION_GUIDE_TYPE") as String) == "safety_information") {
            // addCallback(this) ties the callback to this fragment's lifecycle, and while it is
            // active a back press navigates up.
            requireActivity().onBackPressedDispatcher.addCallback(this) {
                findNavController().navigateUp()
            }
        }
    }
    // endregion Binding

    // region navigation methods
    override fun onNavigationClick() {

        // Matches the back-press handling in setupToolbar, so the toolbar arrow and system back
        // behave the same for safety information, while other guides go through onBackPressed.
        if ((arguments?.getString("ACTION_GUIDE_TYPE") as String) == "safety_information")
            findNavController().navigateUp()
        else onBackPressed()
    }
    // end region
}
