package com.renlalio.trident.app.ui.common

import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure

/**
 * Closed set of user-interface events a screen can emit. Most carry no data, while
 * AlarmPermissionStatus carries an alarm failure, MenuSelected a menu id and UpdateOrderSensor a
 * URL.
 */
sealed class ScreenEvent {
    data class AlarmPermissionStatus(val event : AlarmConditionFailure): ScreenEvent()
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
    data class UpdateOrderSensor(val url: String) : ScreenEvent()
}
