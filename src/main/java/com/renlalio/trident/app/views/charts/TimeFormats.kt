/*
 * Builds SimpleDateFormat instances in the default locale for chart hour labels. The 12-hour
 * pattern is ordered to match whether the locale puts the AM/PM marker first.
 */
package com.renlalio.trident.app.views.charts

import java.text.SimpleDateFormat
import java.util.Locale

class TimeFormats {
    companion object {

        /**
         * Checks whether the AM/PM marker comes first in the locale's short time pattern.
         */
        fun isAmPmLeading(): Boolean {
            var showLeading = false
            val sdf = SimpleDateFormat.getTimeInstance(
                SimpleDateFormat.SHORT,
                Locale.getDefault()
            ) as? SimpleDateFormat
            // Only the first character of the localized short time pattern is checked; if the
            // format is not a SimpleDateFormat, the result is false.
            val pattern: Char? = sdf?.toLocalizedPattern()?.firstOrNull()
            if (pattern == 'a') {
                showLeading = true
            }
            return showLeading
        }

        fun createTwelveHourFormat(): SimpleDateFormat {
            // Gives the marker then the hour when the marker leads, and the hour then the marker
            // otherwise.
            val format = if (isAmPmLeading()) { "ah" } else { "ha" }
            return SimpleDateFormat(format, Locale.getDefault())
        }

        fun create24HourFormat(): SimpleDateFormat {
            return SimpleDateFormat("HH:mm", Locale.getDefault())
        }

        fun createAmPmFormat(): SimpleDateFormat {
            return SimpleDateFormat("a", Locale.getDefault())
        }

        fun createHourFormat(): SimpleDateFormat {
            return SimpleDateFormat("h", Locale.getDefault())
        }
    }
}
