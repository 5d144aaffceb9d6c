/*
 * Holds the two labels shown by the fixed-unit tour state.
 */
package com.renlalio.trident.app.ui.tutorials.units.model

class UnitOfMeasurementInfo(val countryName: String, val unitName: String)
