package com.renlalio.trident.app.help

import android.os.Bundle

/**
 * actionID is the only var, so it can change after construction.
 */
data class HelpData(
    val title: String,
    val titleType: Int = 1,
    var actionID: Int,
    val bundle: Bundle,
    val analyticsEventName: String
)
