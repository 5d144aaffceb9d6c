/*
 * Passes a user-reminder event between Android components through the Parcelable contract.
 * writeToParcel and CREATOR.createFromParcel share one fixed field order: title, body, category
 * name, id, the two dates, then userInfo. Unlike the low-glucose and signal-loss events, it
 * carries no notification type.
 */
package com.renlalio.trident.app.services.notificationEvents

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/** User Reminder Event */
data class NMUserReminderEvent(
    var title: String,
    var body: String,
    var category: NMCategoryType = NMCategoryType.UserReminder,
    var id: Int,
    var timeTrigger: Date,
    var calendarTrigger: Date,
    var userInfo: String
) : Parcelable {

    companion object {

        const val UserReminderEvent_Receiver_ID = "NMUserReminderEventID"

        @JvmField val CREATOR = object : Parcelable.Creator<NMUserReminderEvent> {
            override fun createFromParcel(parcel: Parcel): NMUserReminderEvent {
                // Dates come back through Java serialization and are cast to Date. A null, or a
                // different type written in that slot, makes the !! or the cast throw.
                return NMUserReminderEvent(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    NMCategoryType.valueOf(parcel.readString()!!),
                    parcel.readInt(),
                    parcel.readSerializable()!! as Date,
                    parcel.readSerializable()!! as Date,
                    parcel.readString()!!
                )
            }
            override fun newArray(size: Int): Array<NMUserReminderEvent?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.title)
        dest.writeString(this.body)
        dest.writeString(this.category.name)
        dest.writeInt(this.id)
        // Each Date is written as a Serializable, so reading it back yields a new Date object
        // rather than the sender's instance.
        dest.writeSerializable(this.timeTrigger)
        dest.writeSerializable(this.calendarTrigger)
        dest.writeString(this.userInfo)
    }
}
