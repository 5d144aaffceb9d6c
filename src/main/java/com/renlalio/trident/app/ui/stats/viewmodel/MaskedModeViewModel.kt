package com.renlalio.trident.app.ui.stats.viewmodel

import androidx.lifecycle.ViewModel
import com.renlalio.trident.app.banner.HomeScreenState

/**
 * Holds no state; every call reads HomeScreenState again.
 */
class MaskedModeViewModel : ViewModel() {

    /**
     * Get hide values flag from masked mode state
     */
    fun isMaskedMode(): Boolean {
        return HomeScreenState.isMaskedMode
    }
}
