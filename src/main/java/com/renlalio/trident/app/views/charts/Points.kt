package com.renlalio.trident.app.views.charts

/**
 * A band edge of a banded graph: its point runs, split wherever the data has a gap.
 */
typealias Points = List<List<GraphPercentileModel>>
