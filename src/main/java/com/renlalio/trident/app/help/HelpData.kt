package com.renlalio.trident.app.help

import android.os.Bundle

/**
 * actionId is the only var, so it can change after construction.
 */
data class HelpData(
    val title: String,
    val titleType: Int = 1,
    var actionId: Int,
    val args: Bundle,
    val analyticsEventName: String
)
