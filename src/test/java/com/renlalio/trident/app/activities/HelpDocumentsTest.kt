/*
 * Drives the main activity through first-start onboarding to the create-account screen, accepting
 * the terms of use on the way. It then opens two help documents from the drawer's help list. Each
 * step is awaited with idleMainLooperUntil, polling the navigation destination and the WebView's
 * last loaded URL, which Robolectric's shadow records.
 */
package com.renlalio.trident.app.activities

import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.freestylelibre3.app.gb.R
import com.google.android.material.navigation.NavigationView
import com.renlalio.trident.app.TestServer
import com.renlalio.trident.app.idleMainLooperUntil
import com.renlalio.trident.app.openMainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Help's documents in the main activity, downloaded from the local server. */
@RunWith(RobolectricTestRunner::class)
class HelpDocumentsTest {
    /**
     * Both are lateinit and set by the test before openHelpDocument runs; calling the helper
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: TridentMainActivity
    private lateinit var nav: NavController

    /**
     * Gives null while the WebView is not in the current hierarchy, so a poll keeps waiting
     * instead of throwing.
     */
    private fun loaded(webViewId: Int) = activity.findViewById<WebView>(webViewId)?.let { shadowOf(it).lastLoadedUrl }

    /** Taps the help menu's row titled [titleRes] and waits until [screen] shows its document's index.html. */
    private fun openHelpDocument(titleRes: Int, screen: Int) {
        activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.navigation_item_help))
        idleMainLooperUntil { activity.findViewById<RecyclerView>(R.id.helpRecyclerView) != null }
        val list = activity.findViewById<RecyclerView>(R.id.helpRecyclerView)
        var row: View? = null
        // RecyclerView binds only rows near the viewport, so each position is scrolled to and
        // waited for before its title is compared; the loop breaks on the first match.
        for (position in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(position)
            // The poll's also block stores the bound row in row as a side effect, ready for the
            // title check below.
            idleMainLooperUntil { list.findViewHolderForAdapterPosition(position)?.itemView.also { row = it } != null }
            if (row!!.findViewById<TextView>(R.id.txtChildRow)?.text == activity.getString(titleRes)) break
        }
        row!!.performClick()
        // The longer timeout covers downloading the document from the local server before
        // index.html is loaded.
        idleMainLooperUntil(15_000) { nav.currentDestination?.id == screen && loaded(R.id.abbottWebView)?.endsWith("/index.html") == true }
    }

    /** J6/J58/J62: the terms of use accepted during Get started, then help's user's manual and terms of use, each load their downloaded index.html. */
    @Test
    fun helpShowsTheUsersManualAndTheAcceptedTermsOfUse() {
        TestServer.server
        activity = openMainActivity().get()
        nav = Navigation.findNavController(activity, R.id.nav_host_fragment)
        // Waits until the welcome pager holds its four pages, which marks the onboarding screen as
        // ready for the Get started button.
        idleMainLooperUntil(10_000) { activity.findViewById<ViewPager2>(R.id.welcomeViewPager)?.adapter?.itemCount == 4 }
        activity.findViewById<View>(R.id.btnGetStartedNow).performClick()
        idleMainLooperUntil { nav.currentDestination?.id == R.id.confirmCountryFragment }
        activity.findViewById<View>(R.id.btnConfirmCountry).performClick()
        idleMainLooperUntil(15_000) { loaded(R.id.webview)?.endsWith("/index.html") == true }
        // Accept, with the statement below the page not yet ticked, asks for it in a dialog.
        activity.findViewById<View>(R.id.btnAccept).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Ticking the dialog's checkbox before the positive button completes acceptance, which is
        // awaited below as the move to createAnAccountFragment.
        dialog.findViewById<CheckBox>(R.id.checkBox)!!.performClick()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMainLooperUntil { nav.currentDestination?.id == R.id.createAnAccountFragment }

        // Both documents are opened from the same activity and controller, one after the other,
        // each waiting for its own screen and loaded page.
        openHelpDocument(R.string.helpItemTitleUserGuide, R.id.usersManualFragment)
        openHelpDocument(R.string.termsOfUseTitle, R.id.termsOfUseFragment)
    }
}
