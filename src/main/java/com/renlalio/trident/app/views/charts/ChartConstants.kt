/*
 * Companion object holding shared chart constants: glucose axis maxima and alert thresholds, time
 * spans in milliseconds or minutes, and drawing sizes. It also has two helpers that read the
 * default locale and time zone each time they are called, not once.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.util.Clock
import java.util.Locale
import org.joda.time.DateTimeZone

class ChartConstants {

    companion object {

        private const val graphExtremeMax = 351
        const val graphNormalMaxMgdl = 351
        const val graphNormalMaxMmol = 378
        const val graphMaxThreshold = 350
        const val graphPointerHeight = 10.0f
        const val graphHighlightColor = -0xbbbbbc
        const val circleRadius = 6.0f
        /**
         * A Double (30 × 60 × 1000 = 1,800,000), unlike the Int millisecond constants, so
         * arithmetic with it yields Double.
         */
        const val kThirtyMinuteMillis = 1800000.00
        /**
         * Folds at compile time to the Int 86,400,000; multiplying by 24 still fits in Int
         * (2,073,600,000), but by 25 it overflows past 2,147,483,647.
         */
        const val kOneDayMillis = 1000 * 60 * 60 * 24
        const val kHoursInDay = 24
        const val noteIconWidth = 24.0f
        const val noteIconHeight = 36.0f
        /**
         * Placeholder text shown when there is no value to display.
         */
        const val noValue = "--"
        private const val highGlucoseThresholdMilligram = 250
        private const val lowGlucoseThresholdMilligram = 70
        private const val minimumGlucoseThresholdMilligram = 40
        private const val maximumGlucoseThresholdMilligram = 500
        const val timeChangeIconHeight = 24.0f
        const val timeChangeIconOffset = 24.0f
        const val graphLastScanTimeLimitMinutes = 15
        const val graphBufferMinutes = 20
        const val graphConnectedHistoricReadingTimeLimitMinutes = 20
        const val graphConnectedRealTimeLimitMinutes = 25

        const val chartReferenceTime = 1546329600
        const val chartTimeTrimFactor = 1000

        /**
         * 300 × 1000 = 300,000 milliseconds, an Int.
         */
        const val MILLISECONDS_IN_FIVE_MINUTES = 300 * 1000
        const val glucoseUpperLimit = 350
        const val glucoseLowerLimit = 40
        const val glucoseUpperAlertThreshold = 250
        const val glucoseLowerAlertThreshold = 70
        const val axisExtension = 10
        const val highlightScale = 1.5F
        const val graphLineThickness = 1.0F
        const val kOneMinuteMillis = 60 * 1000
        const val kOneHourMillis = 60 * 60 * 1000


        /**
         * Calls Locale.getDefault() on each call, so a locale change while running shows up on the
         * next call.
         */
        fun getDefaultLocale(): Locale {
            return Locale.getDefault()
        }

        /**
         * Turns the java.util.TimeZone from Clock.defaultTimeZone() into a Joda DateTimeZone on
         * each call, so the result follows later zone changes.
         */
        fun getCurrentTimeZone(): DateTimeZone {
            return  DateTimeZone.forTimeZone(Clock.defaultTimeZone())
        }

        // This is the UTC time zone
        private val UTCTimeZone = DateTimeZone.UTC

    }
}
