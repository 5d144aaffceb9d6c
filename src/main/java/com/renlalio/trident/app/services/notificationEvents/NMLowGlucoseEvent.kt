/*
 * Carries a low-glucose notification as a Parcelable. writeToParcel flattens the fields in
 * constructor order, and CREATOR.createFromParcel reads them back in that same order, so the two
 * must change together. Enum fields travel by name.
 */
package com.renlalio.trident.app.services.notificationEvents

import android.os.Parcel
import android.os.Parcelable

/** Low Glucose Event */
data class NMLowGlucoseEvent(
    var notifyType: NMNotificationType,
    var sensorId: String,
    val lifeCount: Int,
    var body: String,
    val trend: Int,
    val resultRange: Int,
    var category: NMCategoryType = NMCategoryType.LowGlucose,
    val actionable: Int
) : Parcelable {

    companion object {

        const val LowGlucoseEvent_Receiver_ID = "NMLowGlucoseEventID"

        @JvmField val CREATOR = object : Parcelable.Creator<NMLowGlucoseEvent> {
            override fun createFromParcel(parcel: Parcel): NMLowGlucoseEvent {
                // Reads are positional. A null string fails at !!, and a name that is missing from
                // the enum makes valueOf throw IllegalArgumentException.
                return NMLowGlucoseEvent(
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
            override fun newArray(size: Int): Array<NMLowGlucoseEvent?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        // Zero means the parcel holds no file descriptors.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.notifyType.name)
        dest.writeString(this.sensorId)
        dest.writeInt(this.lifeCount)
        dest.writeString(this.body)
        dest.writeInt(this.trend)
        dest.writeInt(this.resultRange)
        // Category is written even though it has a default, so the receiver keeps the sender's
        // value instead of falling back to LowGlucose.
        dest.writeString(this.category.name)
        dest.writeInt(this.actionable)
    }
}
