/*
 * Forwards a screen event into the view model's menu state shared flow.
 */
package com.renlalio.trident.app.core.alarms

import com.renlalio.trident.app.ui.common.ScreenEvent

suspend fun TridentMainViewModel.emitMenuState(it: ScreenEvent) {
  _menuStateSharedFlow.emit(it)
}
