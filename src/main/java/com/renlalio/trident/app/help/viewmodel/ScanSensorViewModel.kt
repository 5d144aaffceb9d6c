/*
 * Supplies the scan-sensor tutorial as a fixed list of three ScaledHelpItem steps, each pairing a
 * drawable, an Anchor, a text resource and a string, and hands it out unchanged through uiModel.
 */
package com.renlalio.trident.app.help.viewmodel

import androidx.lifecycle.ViewModel
import com.renlalio.trident.app.help.ScaledHelpItem
import com.renlalio.trident.app.util.Anchor
import com.freestylelibre3.app.gb.R

class ScanSensorViewModel : ViewModel() {

    /**
     * Drawables and texts are numbered 1 to 3 in list order; only step 2 uses Anchor.Start, the
     * others Anchor.Center.
     */
    private val scanSensorList = listOf(
        ScaledHelpItem(
            R.drawable.svg_start_sensor_tutorial_1_v3,
            Anchor.Center,
            R.string.scanSensorTextStep1Android,
            "www.google.com"
        ),
        ScaledHelpItem(
            R.drawable.svg_start_sensor_tutorial_2_v3,
            Anchor.Start,
            R.string.scanSensorTextStep2Android,
            "www.yahoo.com"
        ),
        ScaledHelpItem(
            R.drawable.svg_start_sensor_tutorial_3_v3,
            Anchor.Center,
            R.string.scanSensorTextStep3,
            "www.rediff.com"
        )
    )

    /**
     * Lazy without locking, but it only returns the already-built list, with no filtering.
     */
    val uiModel: List<ScaledHelpItem> by lazy(LazyThreadSafetyMode.NONE) {
        scanSensorList
    }
}
