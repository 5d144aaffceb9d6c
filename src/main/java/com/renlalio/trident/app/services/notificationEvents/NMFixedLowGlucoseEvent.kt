/*
 * Carries a fixed-low glucose notification as a Parcelable: notify type, sensor id, life count,
 * body, trend, result range, category and an actionable value. writeToParcel writes the eight
 * fields in constructor order, and CREATOR reads them back in that same order and with the same
 * types. Both enum fields travel as constant names and are rebuilt with valueOf. The layout
 * matches NMHighGlucoseEvent; only the default category and the receiver ID differ.
 */
package com.renlalio.trident.app.services.notificationEvents

import android.os.Parcel
import android.os.Parcelable

///
/// Notification data object
///
data class NMFixedLowGlucoseEvent(
    var notifyType: NMNotificationType,
    var sensorId: String,
    val lifeCount: Int,
    var body: String,
    val trend: Int,
    val resultRange: Int,
    var category: NMCategoryType = NMCategoryType.FixedLow,
    val actionable: Int
): Parcelable {
    companion object {
        const val FixedLowGlucoseEvent_Receiver_ID: String = "NMFixedLowGlucoseEventID"
        @JvmField
        val CREATOR: Parcelable.Creator<NMFixedLowGlucoseEvent> = object : Parcelable.Creator<NMFixedLowGlucoseEvent> {
            override fun createFromParcel(parcel: Parcel): NMFixedLowGlucoseEvent {
                // The category is read from the parcel, so the FixedLow default applies only when
                // the object is built in code.
                return NMFixedLowGlucoseEvent(
                    NMNotificationType.valueOf(parcel.readString()!!),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    NMCategoryType.valueOf(parcel.readString()!!),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<NMFixedLowGlucoseEvent?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writing the enum as its name makes reading depend on constant names, not ordinals, so
        // reordering constants is harmless but renaming one breaks valueOf on read.
        parcel.writeString(notifyType.name)
        parcel.writeString(sensorId)
        parcel.writeInt(lifeCount)
        parcel.writeString(body)
        parcel.writeInt(trend)
        parcel.writeInt(resultRange)
        parcel.writeString(category.name)
        parcel.writeInt(actionable)
    }
}
