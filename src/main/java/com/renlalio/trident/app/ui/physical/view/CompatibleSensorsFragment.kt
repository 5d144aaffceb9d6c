/*
 * Shows the compatible sensors page, whose URL and request headers arrive as events from
 * CompatibleSensorViewModel. The observer is registered in onViewCreated, and fragmentStart is
 * called on every onStart, so each return to the screen asks the view model again. The observer
 * then either loads the page or shows the error.
 */
package com.renlalio.trident.app.ui.physical.view

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.renlalio.trident.app.frameworks.ui.fragments.WebViewFragment
import com.renlalio.trident.app.libreaccount.login.CompatibleSensorViewModel
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R

/**
 * The compatible sensors page: the web page at the configured CompatibleSensorUrl, loaded with the
 * request headers CompatibleSensorViewModel builds.
 */
class CompatibleSensorsFragment : WebViewFragment() {

    /**
     * Scoped to this fragment.
     */
    private val compatibleSensorViewModel by viewModels<CompatibleSensorViewModel>()

    override fun setupToolbar() {
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            this,
            R.string.helpItemTitleCompatibleSensors,
            R.drawable.ic_arrow_back
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        compatibleSensorViewModel.complaintSensorLiveData.observe(viewLifecycleOwner) { event ->
            when (event) {
                is CompatibleSensorViewModel.CompatibleSensorEvent.SensorUrlEvent ->
                    binding.abbottWebView.loadUrl(event.url, event.headers)

                is CompatibleSensorViewModel.CompatibleSensorEvent.SensorErrorEvent -> {
                    // The page will not load, so the progress indicator is stopped before the
                    // error is shown.
                    hideProgressBar()
                    requireContext().showAlertDialog {
                        setMessage(event.errorMessage)
                        setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                        }
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, after onViewCreated has registered the observer that handles the
        // result.
        compatibleSensorViewModel.fragmentStart()
    }
}
