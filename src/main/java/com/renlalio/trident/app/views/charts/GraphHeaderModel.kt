/*
 * A header tick at a Long position, flagged as major or minor.
 */
package com.renlalio.trident.app.views.charts

data class GraphHeaderModel(val position: Long, val isMajor: Boolean, )
