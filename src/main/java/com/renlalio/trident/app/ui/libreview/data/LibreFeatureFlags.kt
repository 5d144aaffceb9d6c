package com.renlalio.trident.app.ui.libreview.data

/**
 * The account features' switches. Nothing in the app turns the deletion of historic readings on,
 * so it stays off.
 */
object LibreFeatureFlags {
    fun shouldDeleteHistoricReadings(): Boolean = false
}
