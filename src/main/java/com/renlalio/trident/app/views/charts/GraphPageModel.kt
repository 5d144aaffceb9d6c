/*
 * Pairs an optional graph model with the calendar model of one page.
 */
package com.renlalio.trident.app.views.charts

class GraphPageModel(val model: GraphModel?,
                     val pageModel: CalendarModel)
