/*
 * Packs a signal-loss notification into a Parcel and rebuilds it through CREATOR. The write and
 * read order must match field for field: type name, title, body, category name, id, then the
 * dismiss flag.
 */
package com.renlalio.trident.app.services.notificationEvents

import android.os.Parcel
import android.os.Parcelable

/** Signal Loss Event */
data class NMSignalLossEvent(
    var notifyType: NMNotificationType,
    var title: String,
    var body: String,
    var category: NMCategoryType = NMCategoryType.SignalLoss,
    var id: Int,
    var dismissEnable: Boolean
) : Parcelable {

    companion object {

        const val SignalLossEvent_Receiver_ID = "NMSignalLossEventID"

        @JvmField val CREATOR = object : Parcelable.Creator<NMSignalLossEvent> {
            override fun createFromParcel(parcel: Parcel): NMSignalLossEvent {
                // Enum names go back through valueOf, which throws if a name is unknown. Every
                // string is forced non-null with !!.
                return NMSignalLossEvent(
                    NMNotificationType.valueOf(parcel.readString()!!),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    NMCategoryType.valueOf(parcel.readString()!!),
                    parcel.readInt(),
                    parcel.readInt() != 0
                )
            }
            override fun newArray(size: Int): Array<NMSignalLossEvent?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.notifyType.name)
        dest.writeString(this.title)
        dest.writeString(this.body)
        dest.writeString(this.category.name)
        dest.writeInt(this.id)
        // The flag travels as 1 or 0. Reading treats any nonzero int as true, so 1 gives true and
        // 0 gives false.
        dest.writeInt(if (this.dismissEnable) 1 else 0)
    }
}
