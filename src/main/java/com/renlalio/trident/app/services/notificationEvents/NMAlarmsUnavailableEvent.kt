/*
 * Carries an alarms-unavailable notification (title, body, category, id and a flag to cancel the
 * previous alarm) as a Parcelable, so it can be passed between Android components. writeToParcel
 * and CREATOR handle the fields in the same order, because a Parcel keeps no field names and any
 * mismatch shifts every later read.
 */
package com.renlalio.trident.app.services.notificationEvents

import android.os.Parcel
import android.os.Parcelable

///
/// Notification data object
///
data class NMAlarmsUnavailableEvent(
    var title: String,
    var body: String,
    var category: NMCategoryType = NMCategoryType.AlarmsUnavailable,
    var id: Int,
    val cancelPreviousAlarm: Boolean
): Parcelable {
    companion object {
        const val AlarmsUnavailableEvent_Receiver_ID: String = "NMAlarmsUnavailableEventID"
        @JvmField
        val CREATOR: Parcelable.Creator<NMAlarmsUnavailableEvent> = object : Parcelable.Creator<NMAlarmsUnavailableEvent> {
            override fun createFromParcel(parcel: Parcel): NMAlarmsUnavailableEvent {
                // Each !! throws if a null string was written, and valueOf throws for a category
                // name that no constant has.
                return NMAlarmsUnavailableEvent(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    NMCategoryType.valueOf(parcel.readString()!!),
                    parcel.readInt(),
                    parcel.readInt() != 0
                )
            }
            override fun newArray(size: Int): Array<NMAlarmsUnavailableEvent?> = arrayOfNulls(size)
        }
    }
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(body)
        parcel.writeString(category.name)
        parcel.writeInt(id)
        // The Boolean goes out as 1 or 0, and the reader counts any nonzero value as true.
        parcel.writeInt(if (cancelPreviousAlarm) 1 else 0)
    }
}
