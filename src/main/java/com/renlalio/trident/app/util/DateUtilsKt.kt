/*
 * Extension functions on java.util.Date that read calendar fields, shift or set fields, format,
 * and test for today, each going through a fresh Calendar in the default zone built from the
 * receiver. addField and its wrappers change the receiver in place and return it, while withFields
 * returns a new Date and leaves the receiver untouched.
 */
package com.renlalio.trident.app.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Calendar.add carries into larger fields, so adding 2 days to Jan 31 gives Feb 2; the new millis
 * are written back into this Date, so every holder of the same instance sees the change.
 */
fun Date.addField(field: Int, amount: Int) = apply {
    val c = Calendar.getInstance()
    c.time = this
    c.add(field, amount)
    time = c.time.time
    c.clear()
}

fun Date.addDays(days: Int) = addField(Calendar.DAY_OF_MONTH, days)

fun Date.addMinutes(minutes: Int) = addField(Calendar.MINUTE, minutes)

fun Date.getDayOfMonth(): Int {
    return toCalendar().get(Calendar.DAY_OF_MONTH)
}

fun Date.getDayOfWeek(): Int {
    return toCalendar().get(Calendar.DAY_OF_WEEK)
}

fun Date.formatDateTime(): String {
    return SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).format(this)
}

fun Date.getHourOfDay(): Int {
    return toCalendar().get(Calendar.HOUR_OF_DAY)
}

/**
 * Shifts the current day by offset and compares year, month and day of month, so any time within
 * that calendar day matches.
 */
private fun Date.isSameDayOffset(offset: Int): Boolean {
    val today = Calendar.getInstance()
    val date = Calendar.getInstance()
    date.timeInMillis = time
    today.add(Calendar.DAY_OF_MONTH, offset)
    return today[Calendar.YEAR] == date[Calendar.YEAR] &&
            today[Calendar.MONTH] == date[Calendar.MONTH] &&
            today[Calendar.DAY_OF_MONTH] == date[Calendar.DAY_OF_MONTH]
}

fun Date.isToday(): Boolean = isSameDayOffset(0)

fun Date.getMinute(): Int {
    return toCalendar().get(Calendar.MINUTE)
}

/**
 * Returns Calendar's 0-based month (January is 0), unlike withFields, which takes a 1-based month.
 */
fun Date.getMonth(): Int {
    return toCalendar().get(Calendar.MONTH)
}

fun Date.toCalendar(): Calendar {
    val c = Calendar.getInstance()
    c.time = this
    return c
}

// Negative values (zero for month and day) leave the field unchanged; month is 1-based.
fun Date.withFields(
    year: Int = -1,
    month: Int = -1,
    day: Int = -1,
    hour: Int = -1,
    minute: Int = -1,
    second: Int = -1
): Date {
    // Each call uses its own Calendar and sets its time from the receiver before changing any field.
    val calendar = Calendar.getInstance()
    calendar.time = this
    if (year > -1) calendar[Calendar.YEAR] = year
    // Month 3 becomes Calendar value 2, which is March.
    if (month > 0) calendar[Calendar.MONTH] = month - 1
    if (day > 0) calendar[Calendar.DAY_OF_MONTH] = day
    if (hour > -1) calendar[Calendar.HOUR_OF_DAY] = hour
    if (minute > -1) calendar[Calendar.MINUTE] = minute
    if (second > -1) calendar[Calendar.SECOND] = second
    return calendar.time
}

fun Date.getYear(): Int {
    return toCalendar().get(Calendar.YEAR)
}
