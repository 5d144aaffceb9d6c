package com.renlalio.trident.app.entities

/// 
/// Enabled or disabled state
/// 
enum class ToggleState  {
    /**
     * disable has ordinal 0 and enable has ordinal 1; reordering the constants changes both.
     */
    disable,
    enable
}
