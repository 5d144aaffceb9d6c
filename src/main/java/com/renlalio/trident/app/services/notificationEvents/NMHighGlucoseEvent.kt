/*
 * Packs a high-glucose notification into a Parcel so it can cross component boundaries, using the
 * same eight-field layout as the fixed-low event. Enums are stored by name and ints as they are,
 * and the reader must consume the values exactly as writeToParcel produced them. Adding a field
 * therefore means adding it at the same position in both methods and in the constructor.
 */
package com.renlalio.trident.app.services.notificationEvents

import android.os.Parcel
import android.os.Parcelable

///
/// Notification data object
///
data class NMHighGlucoseEvent(
    var notifyType: NMNotificationType,
    var sensorId: String,
    val lifeCount: Int,
    var body: String,
    val trend: Int,
    val resultRange: Int,
    var category: NMCategoryType = NMCategoryType.HighGlucose,
    val actionable: Int
): Parcelable {
    companion object {
        const val HighGlucoseEvent_Receiver_ID: String = "NMHighGlucoseEventID"
        @JvmField
        val CREATOR: Parcelable.Creator<NMHighGlucoseEvent> = object : Parcelable.Creator<NMHighGlucoseEvent> {
            override fun createFromParcel(parcel: Parcel): NMHighGlucoseEvent {
                // Arguments are positional, so this order (type, sensor, life count, body, trend,
                // range, category, actionable) has to mirror writeToParcel. A stored category
                // overrides the HighGlucose default.
                return NMHighGlucoseEvent(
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

            override fun newArray(size: Int): Array<NMHighGlucoseEvent?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(notifyType.name)
        parcel.writeString(sensorId)
        parcel.writeInt(lifeCount)
        parcel.writeString(body)
        parcel.writeInt(trend)
        parcel.writeInt(resultRange)
        // The category is written explicitly rather than assumed from the class, so an event built
        // with another category keeps it after unparcelling.
        parcel.writeString(category.name)
        parcel.writeInt(actionable)
    }
}
