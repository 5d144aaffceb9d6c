package com.renlalio.trident.app.ui.common

import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure

/**
 * One-off user actions from a screen. Only AlarmConditionEvent, MenuSelected and
 * OpenUrl carry data.
 */
sealed class ScreenEvent {
    data class AlarmConditionEvent(val event : AlarmConditionFailure): ScreenEvent()
    class MenuSelected(val menuId : Int): ScreenEvent()
    object Close : ScreenEvent()
    object Continue : ScreenEvent()
    object Confirm : ScreenEvent()
    object Back : ScreenEvent()
    object Refresh : ScreenEvent()
    object Submit : ScreenEvent()
    object Dismiss : ScreenEvent()
    object Next : ScreenEvent()
    object Skip : ScreenEvent()
    object Cancel : ScreenEvent()
    data class OpenUrl(val url: String) : ScreenEvent()
}
