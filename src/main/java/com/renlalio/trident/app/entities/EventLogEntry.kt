/*
 * Holds one event log record and gives it value semantics: two entries are equal only when all
 * seven constructor properties match, and hashCode mixes the same seven, so equal entries hash
 * alike. Outside the class only date and eventData are readable; the other fields show up only
 * through toString.
 */
package com.renlalio.trident.app.entities

import java.util.Date
import java.util.TimeZone

/// <summary>
/// Entry for storing event log data
/// </summary>
/// <param name="title">Title</param>
/// <param name="body">Body</param>
/// <param name="date">Date</param>
/// <param name="timeZone">Zone</param>
/// <param name="iconName">name</param>
/// <param name="errorCode">Error Code</param>
/// <param name="eventData">Event Data</param>
class EventLogEntry(
    private val title: String?,
    private val body: String,
    val date: Date,
    private val timeZone: TimeZone,
    private val iconName: String?,
    private val errorCode: Int?,
    val eventData: String
) {

    /**
     * title, iconName and errorCode are compared with ==, so two nulls count as equal; date and
     * timeZone are compared by their own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventLogEntry) return false

        if (title != other.title) return false
        if (body != other.body) return false
        if (date != other.date) return false
        if (timeZone != other.timeZone) return false
        if (iconName != other.iconName) return false
        if (errorCode != other.errorCode) return false
        if (eventData != other.eventData) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field adds 0. Each step multiplies the running result by 31 before adding the
        // next field, so field order changes the hash.
        var result = title?.hashCode() ?: 0
        result = 31 * result + body.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + timeZone.hashCode()
        result = 31 * result + (iconName?.hashCode() ?: 0)
        result = 31 * result + (errorCode?.hashCode() ?: 0)
        result = 31 * result + eventData.hashCode()
        return result
    }

    override fun toString(): String {
        return "EventLogEntry(title=$title, body=$body, date=$date, timeZone=$timeZone, iconName=$iconName, errorCode=$errorCode, eventData=$eventData)"
    }
}
