package com.renlalio.trident.app.util

import java.util.Date
import java.util.TimeZone

/**
 * Supplies the current date and time zone through an interface.
 */
interface DateTimeProvider {
    val currentDate: Date
    val currentTimeZone: TimeZone
}
