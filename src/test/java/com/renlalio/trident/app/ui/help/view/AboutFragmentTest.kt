package com.renlalio.trident.app.ui.help.view

import android.widget.TextView
import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.openScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J64: About shows the software release and, with no sensor stored yet, that no sensor was used. */
@RunWith(RobolectricTestRunner::class)
class AboutFragmentTest {
    @Test
    fun aboutShowsTheReleaseAndTheLastSensors() {
        val (host, failure) = openScreen(R.id.aboutFragment)
        assertEquals(null, failure)
        val view = host.childFragmentManager.primaryNavigationFragment!!.requireView()
        assertEquals("3", view.findViewById<TextView>(R.id.softwareReleaseVersion).text.toString())
        assertEquals(host.getString(R.string.sensorNotPresent), view.findViewById<TextView>(R.id.last3sensors).text.toString())
    }
}
