package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.entities.NotesEntity

// Data class to store the list of notes collected together at a given x position
data class NoteGroup(
	val x: Double,
	val notes: List<NotesEntity>,
)
