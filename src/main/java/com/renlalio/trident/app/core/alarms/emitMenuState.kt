package com.renlalio.trident.app.core.alarms

import com.renlalio.trident.app.ui.common.MenuState

/**
 * Suspends the caller while the shared flow cannot accept the value yet.
 */
suspend fun TridentMainViewModel.emitMenuState(it: MenuState) {
  _menuStateSharedFlow.emit(it)
}
