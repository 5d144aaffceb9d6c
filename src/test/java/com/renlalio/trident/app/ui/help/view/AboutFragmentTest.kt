package com.renlalio.trident.app.ui.help.view

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.frameworks.alarms.AlarmManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * J64: About, opened from the drawer. Its base class (AbbottBaseFragment) takes the activity's
 * TridentMainViewModel in onViewCreated, which holds the native AlarmManager ("scp"), so the screen
 * stops there before it writes its version and regulatory texts.
 */
@RunWith(RobolectricTestRunner::class)
class AboutFragmentTest {
    @Test
    fun aboutStopsAtTheNativeAlarmManagerBeforeItsTexts() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val host = NavHostFragment()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow()
        val graph = host.navController.navInflater.inflate(R.navigation.nav_graph)
        graph.setStartDestination(R.id.aboutFragment)

        val failure = runCatching {
            host.navController.graph = graph
            ShadowLooper.idleMainLooper()
        }.exceptionOrNull()

        assertEquals(R.id.aboutFragment, host.navController.currentDestination!!.id)
        val linkError = generateSequence(failure) { it.cause }.firstOrNull { it is LinkageError }
        assertTrue("$failure", linkError != null &&
            (linkError.message.orEmpty().contains(AlarmManager::class.java.name) ||
                linkError.stackTrace.any { it.className == AlarmManager::class.java.name }))
    }
}
