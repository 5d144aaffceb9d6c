package com.renlalio.trident.app.views.charts

// Colors for the line drawn on the graph
 enum class GraphLineColor {
    /**
     * getColorValue maps each of these two values to a color resource.
     */
    VERY_LOW,
    GOOD,
}
