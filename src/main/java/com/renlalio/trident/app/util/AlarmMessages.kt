/*
 * Builds alarm-related user text and compares lists of alarm condition failures. The
 * unavailable-alarm message is a heading string followed by three lines, each starting with a dash
 * and a space, with all text read from the given Context's resources.
 */
package com.renlalio.trident.app.util

import android.content.Context
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import com.renlalio.trident.app.frameworks.utils.Logger
import com.freestylelibre3.app.gb.R

object AlarmMessages {
    private const val CHAR_MINUS_SIGN = "- "

    fun buildUnavailableAlarmMessage(context: Context): String = buildString {
        append(context.getString(R.string.alarms_unavailable_msg2))
        append('\n')
        append(CHAR_MINUS_SIGN)
        append(context.getString(R.string.channel_notifications_disabled))
        append('\n')
        append(CHAR_MINUS_SIGN)
        append(context.getString(R.string.lockScreenNotificationDisabled))
        append('\n')
        append(CHAR_MINUS_SIGN)
        append(context.getString(R.string.alarms_unavailable_popup_notifications_disabled))
    }

    /**
     * Any entry in the current list that is not equal to an entry in the last list counts as new.
     * For example, last [A, B] and current [B, C] have equal sizes, but their intersection is {B},
     * and 1 < 2 gives true. Because intersect returns a set, duplicate entries in the current list
     * also make the result true.
     */
    fun hasNewAlarmFailures(
        lastAuFailedList: List<AlarmConditionFailure>,
        currentAuFailedList: List<AlarmConditionFailure>,
    ): Boolean {
        if (lastAuFailedList.size < currentAuFailedList.size) {
            return true
        }

        val knownFailures = currentAuFailedList.intersect(lastAuFailedList)
        return knownFailures.size < currentAuFailedList.size
    }

    fun logAlarmFailures(
        logger: Logger,
        tag: String,
        lastAuFailedList: List<AlarmConditionFailure>,
        currentAuFailedList: List<AlarmConditionFailure>,
    ) {
        lastAuFailedList.forEachIndexed { index, item ->
            val field = "item_$index: ${item.javaClass.simpleName}"
        }
        currentAuFailedList.forEachIndexed { index, item ->
            val field = "item_$index: ${item.javaClass.simpleName}"
        }
    }
}
