/*
 * Groups the chart binding, the selected reading and note, and the count of days with data.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.entities.GlucoseReading
import com.renlalio.trident.app.entities.NotesEntity

class ChartUiState(
    val viewModel: ChartBinding?,
    val selectedScan: GlucoseReading?,
    private val selectedNote: NotesEntity?,
    val daysOfData: Int
)
