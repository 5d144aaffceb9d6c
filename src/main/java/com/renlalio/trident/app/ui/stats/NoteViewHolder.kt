/*
 * Holds the views of one row in the note list. Each view is looked up by id once, when the holder
 * is created, so the adapter can fill them on every bind without searching the layout again. bind
 * itself sets no content; it only wires the row's click to report the row's position and note to
 * the given listener.
 */
package com.renlalio.trident.app.ui.stats

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.ui.stats.notelist.NoteListAdapter
import com.freestylelibre3.app.gb.R

class NoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val noteDialogTimestamp: TextView = itemView.findViewById(R.id.noteDialogTimestamp)
    val noteDialogImage: ImageView = itemView.findViewById(R.id.noteDialogImage)
    val noteDialogDescription: TextView = itemView.findViewById(R.id.noteDialogDescription)
    val noteInsulinDeviceDialogDescription: TextView = itemView.findViewById(R.id.noteInsulinDeviceDialogDescription)
    val noteDialogUnits: TextView = itemView.findViewById(R.id.noteDialogUnits)
    val noteDialogOpeningBracket: TextView = itemView.findViewById(R.id.noteDialogOpeningBracket)
    val noteDialogClosingBracket: TextView = itemView.findViewById(R.id.noteDialogClosingBracket)
    val layoutNoteDescription: LinearLayout = itemView.findViewById(R.id.layoutNoteDescription)

    fun bind(
        listPosition: Int,
        noteEntity: NotesEntity?,
        listener: NoteListAdapter.OnItemClickListener?
    ) {
        // The handler captures listPosition and noteEntity at bind time. A recycled holder gets a
        // new handler on its next bind, so a click always reports the most recent binding.
        itemView.setOnClickListener {
            listener!!.onItemClick(itemView, listPosition, noteEntity)
        }
    }

}
