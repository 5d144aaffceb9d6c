/*
 * Checks the subtitle text that ApplySensorAdapter binds for each of the four apply-sensor steps,
 * using the list the view model builds. For each position, the helper builds a fresh adapter and
 * view holder, binds it under a RecyclerView that has a layout manager, and reads the subtitle
 * back as a string.
 */
package com.renlalio.trident.app.applysensor.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.applysensor.viewmodel.ApplySensorViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The apply-sensor tutorial's steps, bound as SensorTutorialFragment binds them. */
@RunWith(RobolectricTestRunner::class)
class ApplySensorAdapterTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Positions are zero-based: 0 is step 1 and 3 is step 4.
     */
    private fun subTitleOf(position: Int): String {
        val adapter = ApplySensorAdapter(app, ApplySensorViewModel(app).uiModel)
        // The parent RecyclerView gets a LinearLayoutManager before onCreateViewHolder inflates
        // the item into it; view type 0 is the only type this test uses.
        val holder = adapter.onCreateViewHolder(RecyclerView(app).apply { layoutManager = LinearLayoutManager(app) }, 0)
        adapter.onBindViewHolder(holder, position)
        return holder.txtSensorSubTitle.text.toString()
    }

    @Test
    fun eachStepShowsItsExtraTextAfterABlankLine() {
        // Joins the main and extra strings with two newlines; for example, step 1 is its text, an
        // empty line, then its sub-text.
        fun text(main: Int, extra: Int) = app.getString(main) + "\n\n" + app.getString(extra)
        assertEquals(text(R.string.applySensorTextStep1, R.string.applySensorSubTextStep1), subTitleOf(0))
        // Step 2 has no extra text, so its subtitle is the main string alone, with no trailing
        // newlines.
        assertEquals(app.getString(R.string.applySensorTextStep2), subTitleOf(1))
        assertEquals(text(R.string.applySensorTextStep3, R.string.applySensorSubTextStep3), subTitleOf(2))
        assertEquals(text(R.string.applySensorTextStep4, R.string.applySensorSubTextStep4), subTitleOf(3))
    }
}
