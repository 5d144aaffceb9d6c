/*
 * Shows the phone warnings page from a local file in a web view. When the view is created, the
 * file path is fetched from the agreements data store on the IO dispatcher. The page is then
 * loaded as a file URL, or an error dialog is shown if there is no path. setupView configures the
 * web view and a client that shows the progress bar while a page loads and hides it when loading
 * ends. The activity back button and the toolbar arrow both go through processBackPressed, which
 * steps back through the web view's own history before leaving the screen.
 */
package com.renlalio.trident.app.ui.help.view

import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.binding.WebViewBinding
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class PhoneWarningsFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private val TAG = this.javaClass.name
    /**
     * Assigned in onCreateView; every other method reads it, so none of them may run before the
     * view has been created.
     */
    protected lateinit var binding: WebViewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback is bound to this fragment's lifecycle, so it only intercepts back presses
        // while the fragment is active and is removed when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = WebViewBinding.inflate(inflater, container, false)
        // Runs before onViewCreated starts the load, so the settings and the web view client are
        // in place for the first page.
        setupView()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.toolbarLayout.showTitleResWithNavigation(this, R.string.os_feature_warning_title, R.drawable.ic_arrow_back)
        val locale = getString(R.string.appLocale)
        val abbottWebView = binding.abbottWebView
        loadPhoneWarningsAgreement(locale, abbottWebView)
    }

    private fun loadPhoneWarningsAgreement(locale: String, abbottWebView: WebView) {
        // lifecycleScope runs on the main dispatcher, so the progress bar and web view calls
        // around the IO block stay on the main thread.
        lifecycleScope.launch {
            binding.loadingProgressBar.show()
            val path = withContext(Dispatchers.IO) {
                Bootstrapper.agreementsDataStore.fetchPhoneWarningsPath()
            }

            binding.loadingProgressBar.hide()

            if (path != null) {
                abbottWebView.loadUrl("file:///$path")
            } else {
                // With no path, the only response is a dialog whose OK button just dismisses it,
                // and the fragment stays on screen.
                requireActivity().showAlertDialog {
                    setTitle(R.string.errorMsgUnexpected)
                    setMessage(R.string.pageNotFoundErrorMessage)
                    setPositiveButton(
                        getString(R.string.ok)
                    ) { dialog, id ->
                        dialog.dismiss()
                    }
                }
            }
        }
    }

    private fun setupView() {
        // INVISIBLE hides the bar but keeps its layout space, so the web view does not shift when
        // the bar is shown later.
        binding.loadingProgressBar.visibility = View.INVISIBLE
        val abbottWebView = binding.abbottWebView

        val webSettings = abbottWebView.settings
        webFontSize(webSettings)

        abbottWebView.setGeolocationEnabled(false)
        abbottWebView.setMixedContentAllowed(true)
        abbottWebView.setCookiesEnabled(true)
        abbottWebView.setThirdPartyCookiesEnabled(true)
        // Local files may be opened so the file URL can load, but file pages are barred from
        // reading other file URLs or content from any origin.
        abbottWebView.settings.allowFileAccess = true
        abbottWebView.settings.allowFileAccessFromFileURLs = false
        abbottWebView.settings.allowContentAccess = true
        abbottWebView.settings.allowUniversalAccessFromFileURLs = false
        abbottWebView.settings.builtInZoomControls = false
        abbottWebView.settings.displayZoomControls = false
        // Handles the hardware back key while the web view has focus, alongside the activity-level
        // callback registered in onCreate.
        abbottWebView.setOnKeyListener { v, keyCode, event ->
            handleWebViewKeyBack(
                abbottWebView,
                v,
                keyCode,
                event
            )
        }

        abbottWebView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(abbottWebView, url)
                binding.loadingProgressBar.hide()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                binding.loadingProgressBar.show()
            }

            // A history change that is not a reload also hides the bar, in addition to
            // onPageFinished.
            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                if (url != null) {
                    if (!isReload) {
                        binding.loadingProgressBar.hide()
                    }
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
            }
        })
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    override fun onActionClick() {
        // The qualified super call selects the interface's default implementation of
        // onActionClick.
        super<AppToolbar.NavigationClickListener>.onActionClick()
    }

    private fun processBackPressed() {
        // Navigate back only when the web view has no history of its own to go back through
        if (!binding.abbottWebView.tryGoBack()) {
            // Reached only when tryGoBack reports no web history, so leaving the screen comes
            // after the page history is used up.
            navController.popBackStack()
        }
    }

    private fun handleWebViewKeyBack(
        abbottWebView: AbbottWebView,
        v: View,
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {
        // A back key with history is consumed on both down and up, and goBack is called only
        // once, on the key up.
        if (keyCode == KeyEvent.KEYCODE_BACK && abbottWebView.canGoBack()) {
            // A missing event is treated the same as a key up, so goBack still runs once.
            if (event == null || event.action == KeyEvent.ACTION_UP) {
                abbottWebView.goBack()
            }
            return true
        }

        // Returning false lets other keys, and back with no history, fall through to normal
        // handling.
        return false
    }
}
