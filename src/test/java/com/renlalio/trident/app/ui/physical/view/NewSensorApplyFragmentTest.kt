package com.renlalio.trident.app.ui.physical.view

import androidx.core.os.bundleOf
import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.openScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J16/J17: the apply and scan screens, reached as the app reaches them. */
@RunWith(RobolectricTestRunner::class)
class NewSensorApplyFragmentTest {

    @Test
    fun theApplyScreenOpens() {
        val (host, failure) = openScreen(R.id.newSensorApplyFragment)
        assertEquals(null, failure)
        assertTrue(host.childFragmentManager.primaryNavigationFragment is NewSensorApplyFragment)
    }

    /** Next on the apply screen opens the activation graph for the scan; its entry point forwards there. */
    @Test
    fun nextGoesThroughTheEntryPointToTheScan() {
        val (host, failure) = openScreen(R.id.newSensorEntryPointFragment, bundleOf("sensorActivationDestination" to "newSensorScanFragment"))
        assertEquals(null, failure)
        assertEquals(R.id.newSensorScanFragment, host.navController.currentDestination!!.id)
    }
}
