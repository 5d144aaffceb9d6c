/*
 * Shows a connected-apps web page in a WebView, but only after a minor-account check. When the
 * view is created, it either formats the stored date of birth and asks the view model whether the
 * user is a minor, or, if it arrives with a validated parent password, sets the loading state to
 * false straight away. The minor result goes back to the view model through setLoadingState. The
 * connected-apps state observed here then decides the outcome: go to the parent-password screen,
 * load the page, show an error, or pop back. WebView callbacks drive the progress bar and the
 * toolbar title.
 */
package com.renlalio.trident.app.ui.connectedapps.view

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.connectedapps.viewmodel.ConnectedAppsViewModel
import com.renlalio.trident.app.frameworks.ui.fragments.WebViewFragment
import com.renlalio.trident.app.network.ConnectivityChecker
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.navigateWithDirections
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R
import java.text.SimpleDateFormat
import java.util.Locale

class ConnectedAppsWebFragment : WebViewFragment(), AppToolbar.NavigationClickListener, AbbottWebView.WebViewListener {

    /**
     * Scoped to the nav_graph back-stack entry, so it is shared with the other destinations in
     * that graph and survives navigation between them.
     */
    private val connectedAppsViewModel: ConnectedAppsViewModel by navGraphViewModels(R.id.nav_graph)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /* Initialize back button press */
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    /**
     * Kept as a field so the same observer instance is registered each time the view is
     * re-created.
     */
    private val connectedAppsObserver = Observer<ConnectedAppsViewModel.ConnectedAppsUiState> { connectedAppsUiEvent ->
        onConnectedAppsEvent(connectedAppsUiEvent)
    }

    private val isMinorObserver = Observer<ConnectedAppsViewModel.MinorAccountUiState> { isMinorAccountUiEvent ->
        onMinorStateChanged(isMinorAccountUiEvent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.loadingProgressBar.show()
        // Observing with viewLifecycleOwner drops both observers when the view is destroyed, which
        // stops stale UI updates after navigating away.
        connectedAppsViewModel.getConnectedAppsState().observe(viewLifecycleOwner, connectedAppsObserver)
        connectedAppsViewModel.getMinorAccountState().observe(viewLifecycleOwner, isMinorObserver)
        if(arguments != null){
            // getBoolean gives false when the key is missing, so the cast works whenever arguments
            // exist. For example, parentPasswordValidated=true skips the minor check, while a
            // missing key or false runs it.
            val checkIfUserIsMinorParentPassword = arguments?.getBoolean("parentPasswordValidated") as Boolean
            if(checkIfUserIsMinorParentPassword)
                connectedAppsViewModel.setLoadingState(false)
            else
                formatDateParameter()
        } else {
            //Get Minor Account
            formatDateParameter()
        }
    }

    private fun onConnectedAppsEvent(connectedAppsUiState: ConnectedAppsViewModel.ConnectedAppsUiState) {
        when (connectedAppsUiState) {
            is ConnectedAppsViewModel.ConnectedAppsUiState.ConnectedAppsLoading -> {
                // The loading state leads to the parent-password destination rather than showing a
                // spinner.
                navController.navigateWithDirections(ConnectedAppsWebFragmentDirections.actionToParentPassword())
            }
            is ConnectedAppsViewModel.ConnectedAppsUiState.ConnectedAppsLoaded -> {
                // Offline, only a dismissable dialog appears and nothing is loaded or retried.
                if (ConnectivityChecker.isConnected(requireContext())) {
                    binding.loadingProgressBar.show()
                    loadWebUrl(connectedAppsUiState)
                } else {
                    requireContext().showAlertDialog {
                        setMessage(R.string.networkNotConnectedDefault)
                        setPositiveButton(getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
                    }
                }
            }
            is ConnectedAppsViewModel.ConnectedAppsUiState.ConnectedAppsError -> {
                val message = connectedAppsUiState.errorMsg
                    requireContext().showAlertDialog {
                        setMessage(message)
                        setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                    }
            }
            ConnectedAppsViewModel.ConnectedAppsUiState.ConnectedAppsEmpty -> {
                // An empty state removes this screen from the back stack.
                navController.popBackStack()
            }
        }
    }

    private fun onMinorStateChanged(minorAccountUiState: ConnectedAppsViewModel.MinorAccountUiState) {
        when(minorAccountUiState){
            is ConnectedAppsViewModel.MinorAccountUiState.MinorAccountResult -> {
                binding.loadingProgressBar.hide()
                // The minor flag is handed to setLoadingState; the view model emits whichever
                // connected-apps state then reaches onConnectedAppsEvent.
                connectedAppsViewModel.setLoadingState(minorAccountUiState.isMinor)
            }
            is ConnectedAppsViewModel.MinorAccountUiState.MinorAccountError -> {
                binding.loadingProgressBar.hide()
                val message = minorAccountUiState.errorMessage
                requireContext().showAlertDialog {
                    setMessage(message)
                    setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                }
            }
            ConnectedAppsViewModel.MinorAccountUiState.MinorAccountLoading -> {
                binding.loadingProgressBar.show()
            }
        }
    }

    /* Load the web view url */
    private fun loadWebUrl(connectedAppsUiState: ConnectedAppsViewModel.ConnectedAppsUiState.ConnectedAppsLoaded) {
        binding.abbottWebView.loadUrl(
            connectedAppsUiState.url,
            connectedAppsUiState.headers
        )
    }

    /* Format the date */
    private fun formatDateParameter(){
        val formatterWebView = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val format = SimpleDateFormat("yyyyMMdd", Locale.US)
        // The date of birth must start in yyyy-MM-dd form, or parse throws ParseException. For
        // example, "1990-04-15" is reformatted below to "19900415".
        val date = formatterWebView.parse(connectedAppsViewModel.getCurrentAccount()?.dateOfBirth.toString())
        connectedAppsViewModel.checkIfUserIsMinor(format.format(date))
    }

    /* Handle back button press */
    private fun processBackPressed() {
        // Back navigation is delegated to NavigationUtil instead of popping this fragment.
        NavigationUtil.navigateToNavGraph(navController)
    }

    override fun onNavigationClick() = processBackPressed()

    override fun onExternalPageRequest(request: WebResourceRequest): Boolean {
        // Returns true only for an empty URL string; every non-empty request returns false.
        return request.url.toString().isEmpty()
    }

    override fun onDownloadRequested(url: String?, suggestedFilename: String?, mimeType: String?, contentLength: Long, contentDisposition: String?, userAgent: String?) {
        // No implementation
    }

    override fun onPageFinished(view: WebView, url: String?) {
        // The toolbar title changes only when the WebView reports a non-null page title.
        view.title?.let { binding.toolbar.toolbarLayout.setPageTitle(title = it) }
        binding.loadingProgressBar.hide()
    }

    @Suppress("UNUSED_PARAMETER")
    override fun onSSLError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // SSL errors only hide the spinner; the handler is neither told to proceed nor to cancel
        // here, and no message is shown.
        binding.loadingProgressBar.hide()
    }

    @Suppress("UNUSED_PARAMETER")
    override fun onPageError(request: WebResourceRequest, error: WebResourceError) {
        // Page errors likewise only hide the spinner, without any dialog.
        binding.loadingProgressBar.hide()
    }

    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        // Paired with onPageFinished, so the bar stays visible while a page is loading.
        binding.loadingProgressBar.show()
    }

    override fun setupToolbar() {
        val navTitle = getString(R.string.connected_apps)
        // Passing this as the listener makes the back arrow call onNavigationClick.
        binding.toolbar.toolbarLayout.showTitleWithNavigation(this, navTitle, R.drawable.ic_arrow_back)
    }

}
