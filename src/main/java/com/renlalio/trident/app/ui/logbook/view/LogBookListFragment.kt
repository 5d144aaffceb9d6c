/*
 * Shows the logbook one day at a time. Notes with their readings are loaded on an IO thread,
 * sorted by UTC timestamp and built into a Logbook, with a time zone change entry added between
 * two neighbouring notes whose zones differ. The result is also stored in LogbookRegistry, along
 * with the raw notes. showDate sets selectedDate, fills the list and enables the day arrows;
 * stepDay moves only among the dates the logbook holds. The first day shown is the one passed in
 * DATE_TIME if it has entries, otherwise the last date of the logbook.
 */
package com.renlalio.trident.app.ui.logbook.view

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.renlalio.trident.app.alarms.detection.NoteRepository
import com.renlalio.trident.app.banner.HomeScreenState
import com.renlalio.trident.app.binding.LogBookListBinding
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.logbook.Logbook
import com.renlalio.trident.app.logbook.LogbookEntry
import com.renlalio.trident.app.logbook.LogbookRegistry
import com.renlalio.trident.app.ui.logbook.view.adapter.LogbookAdapter
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.NoteTimeZoneEntry
import com.renlalio.trident.app.util.TimestampedEntry
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.LocalDate

/**
 * The logbook: one day at a time of notes and alarm readings, with a time zone change row where
 * the zone differs from the entry before. The arrows step through the days that have entries. It
 * opens on the day passed in DATE_TIME, else on the latest day.
 */
class LogBookListFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener,
    LogbookAdapter.LogbookListListener {

    private lateinit var binding: LogBookListBinding
    /**
     * Empty until loadLogbook finishes, so before then the arrows find no dates.
     */
    private var logbook = Logbook()
    /**
     * Null until it is set from DATE_TIME or by showDate; stepDay does nothing while it is null.
     */
    private var selectedDate: LocalDate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // System back goes through navigateToNavGraph instead of the default pop.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            NavigationUtil.navigateToNavGraph(navController)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LogBookListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            this, R.string.navigation_drawer_logbook, R.drawable.ic_menu
        )
        // A missing argument, or one that is not a DateTime, leaves selectedDate null.
        selectedDate = (arguments?.getSerializable("com.freestylelibre3.app.gb.extras.DATE_TIME") as? DateTime)
            ?.toLocalDate()
        binding.rvLogBookList.layoutManager = LinearLayoutManager(requireContext())
        binding.backButton.setOnClickListener { stepDay(-1) }
        binding.forwardButton.setOnClickListener { stepDay(1) }
        // A new note opens at the current time and is tagged with this screen as its source page.
        binding.btnAddNoteLogBook.setOnClickListener {
            navController.navigate(
                R.id.noteEntryFragment,
                bundleOf(
                    "com.freestylelibre3.app.gb.extras.DATE_TIME" to DateTime.now(),
                    "LogBookSourcePage" to "LogBookListFragment"
                )
            )
        }
        loadLogbook()
    }

    override fun onNavigationClick() {
        tridentMainViewModel.shouldToggleDrawer()
    }

    override fun onNotesEntityClicked(notesEntity: NotesEntity) {
        navController.navigate(
            R.id.logbookDetailFragment,
            bundleOf(
                "com.freestylelibre3.app.gb.extras.NOTE" to notesEntity.id,
                "com.freestylelibre3.app.gb.extras.DATE_TIME" to notesEntity.entryDateTime
            )
        )
    }

    private fun loadLogbook() {
        binding.spinnerLoadNotes.show()
        // Scoped to the view lifecycle, so the binding calls after the load do not run once the
        // view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val notes = withContext(Dispatchers.IO) { NoteRepository.getNotesWithReadings() }
            logbook = buildLogbook(notes)
            binding.spinnerLoadNotes.hide()
            val dates = logbook.dates
            // Order of choice: the requested date if it has entries, else the last logbook date,
            // else the requested date even without entries, else today. For example, DATE_TIME on
            // 5 March with entries on 1 and 3 March opens 3 March.
            val date = selectedDate?.takeIf { dates.contains(it) } ?: dates.lastOrNull() ?: selectedDate ?: LocalDate.now()
            showDate(date)
        }
    }

    private fun buildLogbook(notes: List<NotesEntity>): Logbook {
        // The raw notes are published before sorting, so the registry keeps them in the order
        // NoteRepository returned.
        LogbookRegistry.allNotesList = notes
        val result = Logbook()
        var previous: NotesEntity? = null
        // Sorting lets zone changes be found between neighbours in time; with zones A, A, B, one
        // change row is added, just before the third note.
        for (note in notes.sortedBy { it.timestampUTC }) {
            previous?.let {
                if (it.timeZone != note.timeZone) {
                    // The change entry is built from the earlier and the later note and is placed
                    // ahead of the later one.
                    result.addEntry(LogbookEntry<TimestampedEntry>(NoteTimeZoneEntry(it, note, requireContext(), false)))
                }
            }
            result.addEntry(LogbookEntry<TimestampedEntry>(note))
            previous = note
        }
        LogbookRegistry.logbook = result
        return result
    }

    // Moves to the previous (-1) or next (1) day that has entries.
    private fun stepDay(direction: Int) {
        val current = selectedDate ?: return
        val dates = logbook.dates
        // lastOrNull takes the last earlier date in the list and firstOrNull the first later one;
        // with dates 1, 3, 7 and current 3, back gives 1 and forward gives 7, and when there is no
        // such date the screen stays as it is.
        val target = if (direction < 0) dates.lastOrNull { it < current } else dates.firstOrNull { it > current }
        target?.let { showDate(it) }
    }

    private fun showDate(date: LocalDate) {
        selectedDate = date
        // Formatted from midnight of the date in the default zone, as a weekday with an
        // abbreviated month.
        binding.txtLogBookDate.text = DateUtils.formatDateTime(
            context,
            date.toDateTimeAtStartOfDay().millis,
            DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH
        )
        val entries = logbook.getEntriesForDate(date)
        // Each day gets a new adapter, and masked mode is read again every time a day is shown.
        binding.rvLogBookList.adapter = LogbookAdapter(this, entries, this, HomeScreenState.isMaskedMode)
        binding.txtLogBookEmpty.visibility = if (entries.isEmpty()) View.VISIBLE else View.GONE
        val dates = logbook.dates
        // The arrows are enabled from the same dates that stepDay searches, so an enabled arrow
        // always has a day to move to.
        binding.backButton.isEnabled = dates.any { it < date }
        binding.forwardButton.isEnabled = dates.any { it > date }
    }
}
