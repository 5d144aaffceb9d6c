package com.renlalio.trident.app.entities

/// <summary>
/// Alarm types
/// </summary>
enum class AlarmType(val rawValue: Int) {
    /// <summary>
    /// Normal low glucose alarm
    /// </summary>
    LOW_ALARM(0),
    /// <summary>
    /// Normal high glucose alarm
    /// </summary>
    HIGH_ALARM(1),
    /// <summary>
    /// Fixed low glucose alarm
    /// </summary>
    FIXED_LOW_ALARM(2),
    /// <summary>
    /// Signal loss alarm
    /// </summary>
    SIGNAL_LOSS_ALARM(3);
   /**
    * This empty companion still lets extension functions be declared on AlarmType.Companion.
    */
   companion object {


   }


}
