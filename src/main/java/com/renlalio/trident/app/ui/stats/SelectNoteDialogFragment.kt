/*
 * Shows a dialog that lists notes selected by id and lets the user pick one to edit. onCreate
 * reads an id list from the "NOTES_ENTITY" argument and loads the matching notes from
 * NoteRepository. It builds a NoteListAdapter only when at least one note was found, and
 * onViewCreated later attaches that adapter to the RecyclerView. Tapping a row logs an analytics
 * event, passes the note to the host through OnDialogFragmentListener and dismisses the dialog.
 * The button only dismisses it.
 */
package com.renlalio.trident.app.ui.stats

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.trident.app.alarms.detection.NoteRepository
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.stats.notelist.NoteListAdapter
import com.freestylelibre3.app.gb.R

class SelectNoteDialogFragment : DialogFragment() {

    private val TAG = SelectNoteDialogFragment::class.java.name
    private var okButton: Button? = null

    private var listener: OnDialogFragmentListener? = null

    private var selectNoteDialogListAdapter: NoteListAdapter? = null
    private var noteEntityList: List<NotesEntity> = listOf()
    /**
     * Both overrides only call the superclass, so this listener adds nothing to the default
     * scrolling behaviour.
     */
    val onScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
        }
    }

    /**
     * Implemented by the hosting context to receive the note the user picked for editing.
     */
    interface OnDialogFragmentListener {
        fun onEditNote(mNoteEntity: NotesEntity)
    }

    companion object {

        fun newInstance(): SelectNoteDialogFragment {
            return SelectNoteDialogFragment()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the host context does not implement the interface, listener stays null.
        if(context is OnDialogFragmentListener){
            listener = context as OnDialogFragmentListener
        }

        val itemClick: NoteListAdapter.OnItemClickListener = object : NoteListAdapter.OnItemClickListener {
            override fun onItemClick(itemView: View?, position: Int, noteEntity: NotesEntity?) {
                // A row without a note is ignored, so no event is logged and the dialog stays
                // open.
                if(noteEntity == null) return
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.Notes.EditNoteFromPopup.key)
                listener!!.onEditNote(noteEntity)
                dismiss()
            }
        }

        // requireArguments throws if no arguments were set, and newInstance sets none, so the
        // caller must supply them. The safe cast yields null when the value is not a List, which
        // leaves noteEntityList empty.
        val ids = requireArguments().getSerializable("NOTES_ENTITY") as? List<Int>
        if (ids != null) {
            noteEntityList =
                NoteRepository.getNotesByIds(ids.toTypedArray())
        }

        // With no notes the adapter stays null, and the list shows no rows.
        if (noteEntityList.isNotEmpty()) {
            selectNoteDialogListAdapter  = NoteListAdapter(requireContext(), noteEntityList, itemClick)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_selected_note_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The safe calls skip setup if the inflated layout has no view with this id.
        view.findViewById<RecyclerView>(R.id.select_note_dialog_recyclerview)?.apply {
            adapter = selectNoteDialogListAdapter
            layoutManager = LinearLayoutManager(context)
            addItemDecoration( DividerItemDecoration( context, DividerItemDecoration.VERTICAL))
            setOnScrollListener(onScrollListener)
        }

        view.findViewById<Button>(R.id.select_note_dialog_button)?.setOnClickListener {
            dismiss()
        }
    }

}
