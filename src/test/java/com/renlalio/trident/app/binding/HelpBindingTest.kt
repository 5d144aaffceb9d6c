/*
 * Inflates the help screen's generated binding with a started activity's inflater and checks that
 * the binding's RecyclerView field is the same view found by id in the inflated root.
 */
package com.renlalio.trident.app.binding

import androidx.appcompat.app.AppCompatActivity
import com.freestylelibre3.app.gb.R
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The help screen's layout inflates with its RecyclerView, whose constructor needs customview-poolingcontainer. */
@RunWith(RobolectricTestRunner::class)
class HelpBindingTest {
    @Test
    fun helpLayoutInflatesWithItsList() {
        // A set-up AppCompatActivity supplies a themed inflater; a null parent with attach false
        // returns an unattached root.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val binding = HelpBinding.inflate(activity.layoutInflater, null, false)
        assertSame(binding.helpRecyclerView, binding.root.findViewById(R.id.helpRecyclerView))
    }
}
