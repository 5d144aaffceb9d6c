package com.renlalio.trident.app.activities

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.freestylelibre3.app.gb.R
import com.google.android.material.navigation.NavigationView
import com.renlalio.trident.app.account.AccountLoginInfo
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.account.AccountTestKit
import com.renlalio.trident.app.openMainActivity
import com.renlalio.trident.app.shownInWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The drawer's settings item in the main activity, and where each settings entry leads with and without an account. */
@RunWith(RobolectricTestRunner::class)
class SettingsRoutesTest {
    private lateinit var nav: NavController
    private lateinit var activity: TridentMainActivity

    private fun openSettings() {
        activity = openMainActivity().get()
        val drawer = activity.findViewById<NavigationView>(R.id.nav_view)
        activity.onNavigationItemSelected(drawer.menu.findItem(R.id.navigation_item_settings))
        ShadowLooper.idleMainLooper()
        nav = Navigation.findNavController(activity, R.id.nav_host_fragment)
        assertEquals(R.id.settingsFragment, nav.currentDestination!!.id)
    }

    /** Clicks [viewId] on the settings screen and returns where it led, then goes back to settings. */
    private fun follow(viewId: Int): Int {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        val screen: Fragment = host.childFragmentManager.primaryNavigationFragment!!
        screen.requireView().findViewById<View>(viewId).performClick()
        ShadowLooper.idleMainLooper()
        val destination = nav.currentDestination!!.id
        nav.popBackStack(R.id.settingsFragment, false)
        ShadowLooper.idleMainLooper()
        return destination
    }

    /** The id of the view on the settings screen that shows [word], as a user finds a row by what it reads. */
    private fun reading(word: String): Int {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        val views = ArrayDeque(listOf(host.childFragmentManager.primaryNavigationFragment!!.requireView()))
        while (views.isNotEmpty()) {
            val view = views.removeFirst()
            if (view is TextView && view.isShown && view.text.toString() == word) return view.id
            if (view is ViewGroup) (0 until view.childCount).forEach { views.add(view.getChildAt(it)) }
        }
        throw AssertionError("no row reads \"$word\"")
    }

    /** Without an account the account entries lead to account creation; after a login, to the account screens, and Sign out to its screen. */
    @Test
    @Config(qualifiers = "w411dp-h891dp") // a phone's screen
    fun settingsEntriesLeadToTheirScreensWithAndWithoutAnAccount() {
        // As in a new process: no login kept from an earlier test in this JVM.
        AccountManager.setAccountLoginInfo(null)
        // The configuration the app loads at start; it makes signing in optional, so a signed-in user is offered Sign out.
        AccountTestKit.loadConfig()
        openSettings()
        assertEquals(name(R.id.unitOfMeasurementSettingFragment), name(follow(R.id.unitMeasurementLayout)))
        assertEquals(name(R.id.targetGlucoseSettingsFragment), name(follow(R.id.reportSettingsLayout)))
        assertEquals(name(R.id.carbohydratesSettingsFragment), name(follow(R.id.carbohydrateUnitsLayout)))
        assertEquals(name(R.id.createAnAccountFragment), name(follow(R.id.txtAccountPassword)))
        assertEquals(name(R.id.createAnAccountFragment), name(follow(R.id.txtAccountSettings)))

        AccountManager.setAccountLoginInfo(AccountLoginInfo().apply { userToken = "token-1" })
        AccountManager.setUserAcceptedAgreements(true)
        assertEquals(name(R.id.changePasswordFragment), name(follow(R.id.txtAccountPassword)))
        assertEquals(name(R.id.accountProfileUpdateFragment), name(follow(R.id.txtAccountSettings)))
        val signOut = reading(activity.getString(R.string.signOut))
        // A user sees the row before tapping it: it has a height and lies inside the window.
        assertTrue(shownInWindow(activity.findViewById(signOut)))
        assertEquals(name(R.id.signOutFragment), name(follow(signOut)))
    }

    private fun name(id: Int) = activity.resources.getResourceEntryName(id)
}
