package com.renlalio.trident.app.activities

import androidx.navigation.Navigation
import androidx.viewpager2.widget.ViewPager2
import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.TestServer
import com.renlalio.trident.app.idleMainLooperUntil
import com.renlalio.trident.app.openMainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The main activity, behind the licence check: a first start downloads the configuration and shows the welcome tour. */
@RunWith(RobolectricTestRunner::class)
class TridentMainActivityTest {
    @Test
    fun aFirstStartShowsTheWelcomeTourFromTheServedConfiguration() {
        TestServer.server
        val activity = openMainActivity().get()
        val navController = Navigation.findNavController(activity, R.id.nav_host_fragment)
        idleMainLooperUntil(10_000) {
            navController.currentDestination?.id == R.id.welcomeFragment &&
                activity.findViewById<ViewPager2>(R.id.welcomeViewPager)?.adapter?.itemCount == 4
        }
    }
}
