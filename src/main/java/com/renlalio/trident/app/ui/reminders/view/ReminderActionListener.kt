/*
 * Callback contract for a reminder being saved, deleted, or switched on or off; each call receives
 * the affected ReminderEntity.
 */
package com.renlalio.trident.app.ui.reminders.view

import com.renlalio.trident.app.entities.reminders.ReminderEntity

interface ReminderActionListener {
    fun onReminderSaved(reminder: ReminderEntity)
    fun onReminderDeleted(reminder: ReminderEntity)
    fun onReminderStatusChanged(enabled: Boolean, reminder: ReminderEntity)
}
