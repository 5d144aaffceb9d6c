/*
 * Stores an app event as a Realm record, keeping its type and error code as raw integers and its
 * time zone as an ID string. Typed properties decode these on read, and a log entry is produced
 * only for displayable error events.
 */
package com.renlalio.trident.app.entities

import androidx.annotation.Keep
import com.renlalio.trident.app.alarms.ErrorType
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date
import java.util.TimeZone

@Keep
open class AppEventEntity(
    @PrimaryKey var id: Int = 1,
    var eventType: Int = EventType.NONE.rawValue,
    var eventErrorCode: Int = 0,
    var timestampUTC: Date = Date(),
    var timeZone: String = "UTC",
    var eventParams: String = "Er3, 365, T",
    var eventData: String = "",
    var display: Boolean = false): RealmObject() {

    /**
     * Unknown raw values fall back to NONE rather than null.
     */
    val appEventType: EventType
        get() = EventType.fromRawValue(eventType) ?: EventType.NONE

    val eventLogEntry: EventLogEntry? 
        get() {
        if (!display) {
            return null
        }
        // The same raw integer is decoded here as an ErrorType.
        val appEventType = ErrorType.fromRawValue(this.eventType)
        return if (appEventType == ErrorType.SensorException || appEventType == ErrorType.AppException ||
            appEventType == ErrorType.NewYuUploadFailure || appEventType == ErrorType.OneStepUploadFailure) {
            val errorCode = eventErrorCode.toString()
            // An unrecognised zone ID makes TimeZone.getTimeZone return GMT.
            EventLogEntry(errorCode, eventParams, timestampUTC, TimeZone.getTimeZone(timeZone), null, eventErrorCode, eventData)
        } else {
            null
        }

    }
}
