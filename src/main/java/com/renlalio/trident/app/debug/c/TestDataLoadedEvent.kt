/*
 * Holds the result of a test-data load as a success flag and a nullable error message, and makes
 * it Parcelable so Android can pass it between components.
 */
package com.renlalio.trident.app.debug.c

import android.os.Parcel
import android.os.Parcelable

data class TestDataLoadedEvent(val success: Boolean,
                          val error: String?) : Parcelable {

    companion object {
        private class ParcelCreator : Parcelable.Creator<TestDataLoadedEvent> {
            override fun createFromParcel(parcel: Parcel): TestDataLoadedEvent {
                // Reads the fields in the order writeToParcel wrote them: the flag comes first as
                // an int, where any nonzero value means true, then the error string.
                return TestDataLoadedEvent(
                    parcel.readInt() != 0,
                    parcel.readString())
            }

            override fun newArray(size: Int): Array<TestDataLoadedEvent?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<TestDataLoadedEvent> = ParcelCreator()

        const val TestDataLoadedEvent_Receiver_ID = "TestDataLoadedEventID"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (success) 1 else 0)
        out.writeString(error)
    }
}
