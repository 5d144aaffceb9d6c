/*
 * Drives the main activity under Robolectric and polls the main looper until the screen reaches an
 * expected state. Nothing is asserted the moment the activity opens, because the configuration
 * download and the navigation finish asynchronously. Each test reads TestServer.server before
 * opening the activity. That access has no other effect, so it serves only to bring the test
 * server up first.
 */
package com.renlalio.trident.app.activities

import android.view.View
import android.widget.TextView
import androidx.core.view.allViews
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.freestylelibre3.app.gb.R
import com.google.android.material.navigation.NavigationView
import com.renlalio.trident.app.TestServer
import com.renlalio.trident.app.idleMainLooperUntil
import com.renlalio.trident.app.openMainActivity
import com.renlalio.trident.app.repository.ServerStatusRepository
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main activity, behind the licence check: a first start downloads the configuration and shows the welcome tour; the drawer follows the server status. */
@RunWith(RobolectricTestRunner::class)
class TridentMainActivityTest {
    @Test
    fun aFirstStartShowsTheWelcomeTourFromTheServedConfiguration() {
        TestServer.server
        val activity = openMainActivity().get()
        val navController = Navigation.findNavController(activity, R.id.nav_host_fragment)
        // Polls with a bound of 10_000 until two things hold at once: the nav controller sits on
        // the welcome destination and the pager's adapter reports 4 pages. The ?. chain keeps the
        // check false, instead of throwing, while the pager is not yet inflated.
        idleMainLooperUntil(10_000) {
            navController.currentDestination?.id == R.id.welcomeFragment &&
                activity.findViewById<ViewPager2>(R.id.welcomeViewPager)?.adapter?.itemCount == 4
        }
    }

    /** A server status of 20 (sensor started) gives the drawer's share item the caution icon, and the drawer still lists its items. */
    @Test
    fun theDrawerTakesTheShareIconThatAServerStatusSets() {
        TestServer.server
        // The status is set before the activity exists, so the drawer must reflect a status that
        // was already in place when it was built.
        ServerStatusRepository.onServerStatusChanged(20)
        val activity = openMainActivity().get()
        val drawer = activity.findViewById<NavigationView>(R.id.nav_view)
        // shadowOf on the item's icon exposes the resource id the drawable was created from, which
        // is how the caution icon is recognised.
        idleMainLooperUntil { shadowOf(drawer.menu.findItem(R.id.navigation_item_share).icon).createdFromResId == R.drawable.ic_modal_caution }
        // The drawer's items are rows in an inner RecyclerView. Rows are bound only during layout,
        // so the view is measured and laid out by hand here.
        val rows = drawer.allViews.filterIsInstance<RecyclerView>().first()
        // The exact 1000 by 10,000 pixel size leaves room for every row to be bound, so each title
        // gets a TextView.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10_000, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1000, 10_000)
        val titles = rows.allViews.filterIsInstance<TextView>().map { it.text.toString() }.toList()
        // Titles are checked by membership, not by position, so other rows in the list do not
        // affect the result. The message argument names any missing title.
        for (item in listOf(R.string.navigation_drawer_home, R.string.navigation_drawer_share, R.string.navigation_drawer_settings, R.string.navigation_drawer_about)) {
            assertTrue(activity.getString(item), activity.getString(item) in titles)
        }
    }
}
