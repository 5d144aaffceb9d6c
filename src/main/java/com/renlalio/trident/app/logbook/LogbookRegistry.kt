/*
 * Holds a shared logbook and notes list, both null until assigned.
 */
package com.renlalio.trident.app.logbook

import com.renlalio.trident.app.entities.NotesEntity

object LogbookRegistry {
    var logbook: Logbook? = null
    var allNotesList: List<NotesEntity>? = null
}
