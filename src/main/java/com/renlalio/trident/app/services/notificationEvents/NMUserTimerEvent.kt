/*
 * Carries a timer notification's title, body, category, id and extra string between Android
 * components as a Parcelable. The category is written by its enum name and rebuilt with valueOf.
 */
package com.renlalio.trident.app.services.notificationEvents

import android.os.Parcel
import android.os.Parcelable

data class NMUserTimerEvent(
    var title: String,
    var body: String,
    var category: NMCategoryType,
    var id: Int,
    var userInfo: String
) : Parcelable {
    companion object {
        const val UserTimerEvent_Receiver_ID = "NMUserTimerEventID"

        @JvmField
        val CREATOR = object : Parcelable.Creator<NMUserTimerEvent> {
            // Fields must be read in exactly the order writeToParcel writes them. A null string or
            // an unknown category name makes this throw.
            override fun createFromParcel(parcel: Parcel) = NMUserTimerEvent(
                parcel.readString()!!,
                parcel.readString()!!,
                NMCategoryType.valueOf(parcel.readString()!!),
                parcel.readInt(),
                parcel.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<NMUserTimerEvent>(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(title);writeString(body);writeString(category.name);writeInt(id);writeString(userInfo)
    }
    override fun describeContents() = 0
}
