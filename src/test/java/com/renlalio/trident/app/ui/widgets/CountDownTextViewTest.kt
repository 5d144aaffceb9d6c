/*
 * Checks that CountDownTextView saves its finish time in the view-hierarchy state, and that this
 * state survives being written to and read back from a Parcel.
 */
package com.renlalio.trident.app.ui.widgets

import android.os.Parcel
import android.os.Parcelable
import android.util.SparseArray
import com.freestylelibre3.app.gb.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CountDownTextViewTest {

    /** The saved finish time is read back from a parcel, as when the activity is recreated after process death. */
    @Test
    fun savedFinishTimeIsReadBackFromAParcel() {
        val view = CountDownTextView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build())
        // Android saves hierarchy state only for views that have an id, and that id is also the
        // key for reading the state back.
        view.id = R.id.txtNextReminder
        view.setFinishTime(123_456L)
        val states = SparseArray<Parcelable>()
        view.saveHierarchyState(states)

        val parcel = Parcel.obtain()
        parcel.writeSparseArray(states)
        // Rewinds to the start so reading begins at the first byte written.
        parcel.setDataPosition(0)
        // The test class loader lets the parcel rebuild the view's own saved-state class.
        val restored = parcel.readSparseArray<Parcelable>(javaClass.classLoader)!!
        parcel.recycle()

        assertEquals(123_456L, (restored[R.id.txtNextReminder] as CountDownTextView.FinishTimeSavedState).getFinishTime())
    }
}
