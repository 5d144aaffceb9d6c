/*
 * Shows one logbook note in detail above a one-day glucose chart, and lets the user move between
 * nearby notes and readings by tapping the chart. bindNoteDetail resolves the note id from the
 * arguments and binds the banner and header views. It then fills the banner through
 * updateScanBanner and hands the note's date to setCurrentDate. buildChartRequest maps each date
 * from currentDate into a one-day TimeRange, and renderChart re-highlights the note and its
 * matched entry after every draw. Chart taps reach onValueSelected, which sends note groups to
 * showNoteGroup and plain readings to showGlucoseNotes; both rebuild the RecyclerView and banner.
 * Back, the toolbar arrow and edits navigate away carrying the last shown dateTime.
 */
package com.renlalio.trident.app.ui.logbook.view

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.trident.app.alarms.GlucoseClassifier
import com.renlalio.trident.app.alarms.GlucoseRangeStatus
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.entities.GlucoseReading
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.banner.ErrorCode
import com.renlalio.trident.app.alarm.BannerViewModel
import com.renlalio.trident.app.logbook.LogbookRegistry
import com.renlalio.trident.app.stats.LLGlucoseChartFragment
import com.renlalio.trident.app.stats.TimeRange
import com.renlalio.trident.app.stats.ZoneMode
import com.renlalio.trident.app.alarms.detection.NoteRepository
import com.renlalio.trident.app.ui.logbook.view.adapter.LogbookListAdapter
import com.renlalio.trident.app.ui.datadecorators.NoteBalloonFrame
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.ui.widgets.LogbookItemView
import com.renlalio.trident.app.ui.widgets.glucose.GlucoseStateLayout
import com.renlalio.trident.app.util.navigateByAction
import com.renlalio.trident.app.views.charts.ChartUiState
import com.renlalio.trident.app.views.charts.GraphElementModel
import com.renlalio.trident.app.views.charts.GraphPreset
import com.renlalio.trident.app.views.charts.NoteBalloonPresenter
import com.renlalio.trident.app.views.charts.NoteGroup
import com.freestylelibre3.app.gb.R
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import io.reactivex.Observable
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Acts as the toolbar navigation listener and the edit listener of the LogbookListAdapter
 * instances it creates, passing itself to each one.
 */
class LogBookDetailFragment : LLGlucoseChartFragment(), AppToolbar.NavigationClickListener, LogbookListAdapter.LogbookListEditListener {

    private val TAG = LogBookDetailFragment::class.java.name

    private var frame: NoteBalloonFrame? = null
    /**
     * Holds the full group most recently shown after a chart touch.
     */
    private var notesGroup: List<NotesEntity>? = null
    private lateinit var txtNoteDate: TextView
    /**
     * Set only in bindNoteDetail and showNoteDateTime, so navigateToNoteList and onEditEntry need
     * a bound note first or this lateinit read throws.
     */
    private lateinit var dateTime: DateTime
    private lateinit var txtNoteTime: TextView
    /**
     * The note given by the arguments; it stays null when no note matches the id, and then none of
     * the lateinit views below are bound.
     */
    private var notesEntity: NotesEntity? = null
    /**
     * Starts false and is only ever set to true, by the first touch on the chart; it decides
     * whether a note-group selection shows the whole group and updates the banner.
     */
    private var blnIsGraphTouched = false

    /**
     * These views are looked up only inside bindNoteDetail, and only when a note was found.
     */
    private lateinit var txtAutoSize: TextView
    private lateinit var scanResultState: GlucoseStateLayout
    private lateinit var noteDetailHeader: ConstraintLayout
    private lateinit var scanResultTrend: LogbookItemView
    private lateinit var icNonactionable: ImageView
    private lateinit var scanResultDate: TextView
    private lateinit var scanResultTime: TextView
    private lateinit var lbScanBannerViewModel: BannerViewModel
    /**
     * Chart entry matched to notesEntity, recomputed on each renderChart and highlighted by
     * refreshGlucoseChart.
     */
    private var mRealTimeGlucose: GlucoseReading? = null
    /**
     * First note of the most recently selected note group.
     */
    private var tappedNote: NotesEntity? = null
    private lateinit var rvLogBookDetailList: RecyclerView

    override fun getLayoutResId(): Int {
        return R.layout.fragment_logbook_detail
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base class inflates the layout from getLayoutResId, and the result is asserted
        // non-null here.
        val view: View = super.onCreateView(inflater, container, savedInstanceState)!!
        if (context != null) {
            // Scoped to this fragment, so the banner state lives as long as this screen does.
            lbScanBannerViewModel = ViewModelProvider(this).get(BannerViewModel::class.java)
        }
        // Tied to this fragment's lifecycle; while it is active, system back goes to the note list
        // with the current date instead of popping the back stack.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            navigateToNoteList()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppToolbar>(R.id.toolbar)
            .showTitleResWithNavigation(
                this,
                R.string.logbookDetail,
                R.drawable.ic_arrow_back
            )

        frame = view.findViewById(R.id.note_balloon_frame)
        // Binds the views and sets the chart date before the touch listener exists, so the first
        // programmatic selection still counts as untouched.
        bindNoteDetail(arguments,view)

        glucoseChart.setOnTouchListener { v, _ ->
            markGraphTouched()
            // Returning false leaves the touch unconsumed, so the chart still handles it and
            // reports the selection to onValueSelected.
            false
        }

    }

    // Finds the note of the reading's day that carries the same reading (matched by life count).
    private fun findNoteForGlucose(reading: GlucoseReading?): NotesEntity? {
        // A null reading yields null with no query.
        if (reading != null) {
            val dateTime = reading.timestampLocal
            // The window runs from midnight of the reading's local day to the next midnight; a
            // reading at 14:30 searches all notes of that calendar day.
            val startTime = DateTime(dateTime).withTimeAtStartOfDay()
            val endTime = startTime.plusDays(1)
            val notesBetween: List<NotesEntity> =
                NoteRepository.getNotesBetween(startTime.toDate(), endTime.toDate())
            for (note in notesBetween) {
                if (note.glucoseReading != null) {
                    val noteReading = note.glucoseReading
                    // The first note in repository order whose reading has the same lifeCount
                    // wins, and notes without a reading are skipped.
                    if (noteReading != null && noteReading.lifeCount == reading.lifeCount) return note
                }
            }
        }
        return null
    }

    protected override fun renderChart(state: ChartUiState) {
        // The base class draws first; the entry lookup then runs against the freshly rendered
        // data.
        super.renderChart(state)
        if (notesEntity?.glucoseReading != null) {
            mRealTimeGlucose = glucoseChart.findEntryForNote(notesEntity)
        }
        refreshGlucoseChart()
    }

    override fun getChartStyle(): GraphPreset {
        return GraphPreset.LOGBOOK
    }

    override fun buildChartRequest(): Observable<TimeRange> {
        // Each date emitted by currentDate becomes one range whose two start values are both that
        // day's local midnight.
        return LLGlucoseChartFragment.currentDate.map { date: DateTime ->
            TimeRange(
                date.toLocalDate().toDateTimeAtStartOfDay(),
                date.toLocalDate().toDateTimeAtStartOfDay(),
                LLGlucoseChartFragment.ONE_DAY,
                7,
                ZoneMode.LOCAL
            )
        }
    }

    override fun onValueSelected(entry: Entry?, highlight: Highlight?) {
        // Selections missing either the entry or the highlight are ignored.
        if (entry != null && highlight != null) {
            when (val data = entry.data) {
                is NoteGroup -> {
                    // Empty groups are ignored, so no balloon or list change happens.
                    if (data.notes.isNotEmpty()) {
                        val presenter =
                            NoteBalloonPresenter(data, highlight, glucoseChart, this, requireContext())
                        showNoteGroup(presenter, blnIsGraphTouched)
                    }

                }
                is GraphElementModel -> {
                    // Clears the current highlight before switching the banner and list to the
                    // tapped reading.
                    super.onNothingSelected()
                    showGlucoseNotes(data.reading, blnIsGraphTouched)
                }
                else -> super.onValueSelected(entry, highlight)
            }
        }
    }

    /**
     * Defaults to the bound note, so renderChart re-highlights it without arguments; with a null
     * entity nothing happens.
     */
    protected fun refreshGlucoseChart(entity: NotesEntity? = notesEntity) {
        glucoseChart?.let { chart ->
            if (entity != null) {
                chart.highlightNote(entity, true)
                chart.highlightEntry(mRealTimeGlucose)
                chart.highlighted
                super.onNothingSelected()
            }
        }
    }


    fun showGlucoseNotes(reading: GlucoseReading?, touched: Boolean) {
        if (reading != null) {

            // When the reading belongs to a note, the list shows just that note and the banner
            // follows it.
            findNoteForGlucose(reading)?.let{ notes ->
                val logbookListItems = ArrayList<NotesEntity>()
                logbookListItems.add(notes)
                rvLogBookDetailList.adapter =
                    LogbookListAdapter(this, logbookListItems,this)
                rvLogBookDetailList.layoutManager = LinearLayoutManager(context, 1, false)
                updateScanBanner(notes)
            } ?: run {
                // With no note, the banner is built from the reading alone and the note header is
                // hidden.
                lbScanBannerViewModel.updateFromCurrentGlucose(reading)
                // A banner reading that carries either kind of error has both errors cleared and
                // is reclassified directly from its values; otherwise the view model's own
                // classification is used.
                if (lbScanBannerViewModel.bannerReading

                        .otherError !== ErrorCode.None || lbScanBannerViewModel.bannerReading
                        .error !== SensorState.SensorError.SENSOR_NO_ERROR
                ) {

                    lbScanBannerViewModel.bannerReading.otherError = ErrorCode.None
                    lbScanBannerViewModel.bannerReading.error = SensorState.SensorError.SENSOR_NO_ERROR

                    scanResultState.setGlucoseLevelClassification(
                        GlucoseClassifier(
                            lbScanBannerViewModel.bannerReading
                        ).range
                    )
                } else {
                    scanResultState.setGlucoseLevelClassification(
                        lbScanBannerViewModel.glucoseClassification
                    )
                }
                scanResultTrend.setGlucoseLevelClassification(lbScanBannerViewModel)
                noteDetailHeader.visibility = View.INVISIBLE
                txtAutoSize.visibility = View.INVISIBLE
                scanResultState.visibility = View.VISIBLE

            }

        }


    }

    private fun markGraphTouched(){
        blnIsGraphTouched = true;
    }

    /**
     * The touched flag both triggers the banner update and selects which notes the list shows.
     */
    fun showNoteGroup(presenter: NoteBalloonPresenter?, touched: Boolean) {
        val list: List<NotesEntity>? = presenter?.model?.notes
        if (!list.isNullOrEmpty()) {
            tappedNote =
                list?.let { if (it.isEmpty()) null else list?.get(list.indexOf(list.get(0))) }
            if (touched) updateScanBanner(tappedNote, touched)
            if (tappedNote != null) {
                // Before any chart touch, the list keeps only the note from the arguments; after a
                // touch it lists every note in the tapped group.
                if (!touched && notesEntity != null) {
                    val logbookListItems = mutableListOf<NotesEntity>()
                    logbookListItems.add(notesEntity!!)
                    rvLogBookDetailList.adapter =
                        LogbookListAdapter(this, logbookListItems,this)
                }else{
                    notesGroup = list
                    rvLogBookDetailList.adapter =
                            notesGroup?.let { LogbookListAdapter(this, it,this) }

                }
                // The layout manager is set again each time together with the new adapter.
                rvLogBookDetailList.layoutManager = LinearLayoutManager(context, 1, false)


            }
        }
    }

    private fun navigateToNoteList() {
        NavHostFragment.findNavController(this).navigateByAction(
                R.id.action_logbookDetailFragment_to_noteListFragment,
                bundleOf("com.freestylelibre3.app.gb.extras.DATE_TIME" to dateTime)
        )
    }

    override fun onNavigationClick() {
        navigateToNoteList()
    }

    override fun onActionClick() {
        TODO("not implemented")
    }


    /**
     * Missing arguments leave notesEntity null, and the screen then binds no views.
     */
    private fun bindNoteDetail(bundle: Bundle?,view: View) {
        bundle?.let {
            // getInt returns 0 when the key is absent, and that id is then looked up like any
            // other.
            val noteId = it.getInt("com.freestylelibre3.app.gb.extras.NOTE")
            // The in-memory registry list is tried first; the repository is queried only when it
            // is null or has no note with this id.
            notesEntity = LogbookRegistry.allNotesList?.firstOrNull { it.id == noteId }
                    ?: NoteRepository.getNoteById(noteId)
        }

        if (notesEntity != null) {

            scanResultState = view.findViewById<View>(R.id.scanResultState) as GlucoseStateLayout
            noteDetailHeader = view.findViewById<View>(R.id.noteDetailHeader) as ConstraintLayout
            // These banner children are looked up inside scanResultState rather than the whole
            // view.
            scanResultTrend = scanResultState.findViewById<View>(R.id.scanResultTrend) as LogbookItemView
            icNonactionable = scanResultState.findViewById(R.id.icNonactionable)
            scanResultDate = scanResultState.findViewById<View>(R.id.scanResultDate) as TextView
            scanResultTime = scanResultState.findViewById<View>(R.id.scanResultTime) as TextView

            txtNoteDate = noteDetailHeader.findViewById<View>(R.id.txtNoteDate) as TextView
            txtNoteTime = noteDetailHeader.findViewById<View>(R.id.txtNoteTime) as TextView
            txtAutoSize = noteDetailHeader.findViewById<View>(R.id.txtAutoSize) as TextView
            rvLogBookDetailList = view.findViewById<View>(R.id.rvLogBookDetailList) as RecyclerView

            updateScanBanner(notesEntity)
            // The note's local timestamp is shown in the note's stored zone; Joda's forID with a
            // null id returns the default zone.
            this.dateTime = DateTime(notesEntity?.timestampLocal)
                .withZone(DateTimeZone.forID(notesEntity?.timeZone))
            // Hands the note's date to the chart base class, whose currentDate stream drives
            // buildChartRequest.
            setCurrentDate(dateTime)

        }

    }

    override fun getMessageResId(): Int {
        return R.string.logbookDetail
    }

    override fun getIconResId(): Int {
        return R.drawable.ic_logbook
    }

    override fun getTitleResId(): Int {
        return R.string.logbookDetail
    }

    override fun onEditEntry(notesEntity: NotesEntity?) {
        // Opens the entry screen in edit mode with the tapped note's id and the current date, so
        // returning can restore the day.
        NavHostFragment.findNavController(this).navigateByAction(
            R.id.action_logbookDetailFragment_to_noteEntryFragment,
            bundleOf(
                "editLogBook" to true,
                "com.freestylelibre3.app.gb.extras.DATE_TIME" to dateTime,
                "com.freestylelibre3.app.gb.extras.NOTE" to notesEntity?.id,
                "LogBookSourcePage" to "LogBookEditFragement"
            )
        )

    }


    private fun updateScanBanner(entity: NotesEntity?, graphTouched: Boolean = false) {
        // A null entity leaves the banner and header untouched.
        entity?.let { entity ->

            lbScanBannerViewModel.setEditReading(entity.glucoseReading)

            // Error flags are cleared and the reading reclassified directly when there is a
            // reading with an other-error, or when a sensor error is set; in every other case the
            // view model's classification is used.
            if ((entity.glucoseReading != null && lbScanBannerViewModel.bannerReading
                    .otherError !== ErrorCode.None) || (lbScanBannerViewModel.bannerReading
                    .error !== SensorState.SensorError.SENSOR_NO_ERROR))
            {
                lbScanBannerViewModel.bannerReading.otherError = ErrorCode.None
                lbScanBannerViewModel.bannerReading.error = SensorState.SensorError.SENSOR_NO_ERROR

                scanResultState.setGlucoseLevelClassification(
                    GlucoseClassifier(lbScanBannerViewModel.bannerReading).range
                )
            } else {
                scanResultState.setGlucoseLevelClassification(lbScanBannerViewModel.glucoseClassification)
            }

            scanResultTrend.setGlucoseLevelClassification(lbScanBannerViewModel)

            // A note with a reading shows the glucose banner, unless this update came from a chart
            // touch; notes without a reading, and touched updates, show the plain note header.
            if (entity.glucoseReading != null && !graphTouched) {
                noteDetailHeader.visibility = View.INVISIBLE
                txtAutoSize.visibility = View.INVISIBLE
                icNonactionable.visibility = View.VISIBLE;
                scanResultState.visibility = View.VISIBLE

                icNonactionable.visibility =
                    if (lbScanBannerViewModel.shouldShowNonActionableIcon()) View.VISIBLE else View.GONE

                // Low, high and the two out-of-range statuses get white date and time text; every
                // other status uses the theme's primary text colour.
                when (lbScanBannerViewModel.glucoseClassification) {
                    GlucoseRangeStatus.GLUCOSE_LOW, GlucoseRangeStatus.GLUCOSE_BELOW_RANGE,
                    GlucoseRangeStatus.GLUCOSE_HIGH, GlucoseRangeStatus.GLUCOSE_ABOVE_RANGE -> {
                        scanResultDate.setTextColor(resources.getColor(R.color.white))
                        scanResultTime.setTextColor(resources.getColor(R.color.white))
                    }
                    else -> {
                        scanResultDate.setTextColor(resources.getColor(R.color.theme_primary_text))
                        scanResultTime.setTextColor(resources.getColor(R.color.theme_primary_text))
                    }
                }

                showNoteDateTime(scanResultDate, scanResultTime, entity)

            } else {
                noteDetailHeader.visibility = View.VISIBLE
                txtAutoSize.visibility = View.VISIBLE
                icNonactionable.visibility = View.INVISIBLE
                scanResultState.visibility = View.INVISIBLE
                showNoteDateTime(txtNoteDate,txtNoteTime,entity)
            }

        }

    }
    /**
     * Also reassigns dateTime from the note's UTC timestamp in its own zone, so later navigation
     * uses the day of the last note shown here.
     */
    private fun showNoteDateTime(dateView: TextView?, timeView:TextView?, entity: NotesEntity) {
        dateTime = DateTime(entity.timestampUTC).withZone(DateTimeZone.forID(entity.timeZone))

        // Formats entryDateTime as an abbreviated weekday, abbreviated month and day, without the
        // year, in the device locale.
        dateView?.text = DateUtils.formatDateTime(
            context,
            entity.entryDateTime.millis,
            DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_NO_YEAR or DateUtils.FORMAT_SHOW_DATE or
                DateUtils.FORMAT_ABBREV_WEEKDAY or DateUtils.FORMAT_ABBREV_MONTH
        )

        // Shows only the time of day, following the device's 12- or 24-hour setting.
        timeView?.text = DateUtils.formatDateTime(
            context,
            entity.entryDateTime.millis,
            DateUtils.FORMAT_SHOW_TIME
        )
    }

}
