package com.renlalio.trident.app.reminders.alarms

/**
 * rawValue is the number stored in ReminderEntity.reminderType. Changing it would misclassify
 * reminders that are already saved.
 */
enum class ReminderType(val rawValue: Int) {
    TIMER(0),         // The reminder is a count down timer
    REMINDER(1);      // The reminder is a specific time, exact date and time or a repeating day

    companion object
}
