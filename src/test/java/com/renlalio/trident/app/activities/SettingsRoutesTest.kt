package com.renlalio.trident.app.activities

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.freestylelibre3.app.gb.R
import com.google.android.material.navigation.NavigationView
import com.renlalio.trident.app.account.AccountLoginInfo
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.openMainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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

    /** Without an account the account entries lead to account creation; after a login, to the account screens. */
    @Test
    fun settingsEntriesLeadToTheirScreensWithAndWithoutAnAccount() {
        // As in a new process: no login kept from an earlier test in this JVM.
        AccountManager.setAccountLoginInfo(null)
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
    }

    private fun name(id: Int) = activity.resources.getResourceEntryName(id)
}
