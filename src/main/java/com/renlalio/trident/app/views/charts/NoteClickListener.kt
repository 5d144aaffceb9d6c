/*
 * Opens the logbook editor for one note when its view is clicked or touched. Both paths first
 * empty and hide the balloon popup found through the root view. Then, only if the context is a
 * TridentMainActivity, they navigate from the nav host to the logbook graph destination. The
 * arguments are the note, its time in its own zone and flags that request editing. With a null or
 * any other context the balloon still closes but nothing opens.
 */
package com.renlalio.trident.app.views.charts

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.util.navigateByAction
import com.freestylelibre3.app.gb.R
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

internal class NoteClickListener internal constructor(
    private val note: NotesEntity
    ,private val context: Context?
) : View.OnClickListener, View.OnTouchListener {

    private fun hideBalloonAndOpenEditor(view: View) {
        // Searching from the root view lets the clicked view sit anywhere in the same hierarchy as
        // the balloon.
        val hideBalloonScroll = view.rootView.findViewById<View>(R.id.balloon_scroll) as ScrollView
        val content = hideBalloonScroll.findViewById<View>(R.id.balloon_contents) as LinearLayout
        // Clears the contents before hiding both views, so the balloon is gone before navigation
        // starts.
        content.removeAllViews()
        content.visibility = View.GONE
        hideBalloonScroll.visibility = View.GONE

        context?.let{
            if(it is TridentMainActivity) {
                // The DATE_TIME extra is the note's UTC instant expressed in the zone stored with
                // the note.
                Navigation.findNavController(it, R.id.nav_host_fragment).navigateByAction(R.id.logbook_graph, bundleOf(
                    "com.freestylelibre3.app.gb.extras.DATE_TIME"
                        to DateTime(note.timestampUTC).withZone(DateTimeZone.forID(note.timeZone)),
                    "LogBookSourcePage" to "LogBookEditFragement",
                    "editLogBook" to true,
                    "NOTES_ENTITY" to note
                ))
            }
        }
    }

    /**
     * If this is also the view's touch listener, consuming the down and up keeps the view's own
     * click handling from running, so a tap opens the editor once.
     */
    override fun onClick(v: View) {
            hideBalloonAndOpenEditor(v)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val eventConsumed = when (event.action) {
            // A down is consumed so the rest of the gesture arrives; an up or hover-enter opens the
            // editor and consumes the touch; other actions return false.
            MotionEvent.ACTION_DOWN -> true

            MotionEvent.ACTION_UP, MotionEvent.ACTION_HOVER_ENTER -> {
                hideBalloonAndOpenEditor(v)
                true
            }

            else -> false
        }

        return eventConsumed
    }
}
