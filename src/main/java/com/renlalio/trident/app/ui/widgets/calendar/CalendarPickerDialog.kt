/*
 * Shows a single-date calendar picker in a dialog and reports the picked day to whichever target
 * fragment or host activity implements OnDateSetListener. newInstance seeds the min, max and
 * selected dates, and onCreate restores them after recreation. onCreateView puts the inflated
 * layout into the empty AlertDialog from onCreateDialog, then setupViews wires listeners, fonts
 * and the cell decorator. updateCalendar pushes the shared date fields into the picker and runs
 * again whenever the highlighted dates change. A tap on an allowed day dismisses the dialog and
 * dispatches a DateSetEvent.
 */
package com.renlalio.trident.app.ui.widgets.calendar

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView
import com.annimon.stream.Collectors
import com.annimon.stream.Stream
import com.freestylelibre3.app.gb.R
import com.squareup.timessquare.CalendarCellDecorator
import com.squareup.timessquare.CalendarCellView
import com.squareup.timessquare.CalendarPickerView
import java.io.Serializable
import java.util.Date
import net.danlew.android.joda.DateUtils
import org.apache.commons.lang3.ArrayUtils
import org.joda.time.LocalDate

class CalendarPickerDialog : DialogFragment(),
        CalendarPickerView.OnDateSelectedListener {

    /**
     * The defaults allow one year either side of today, with today selected; newInstance and
     * onCreate overwrite them.
     */
    private var minDate = LocalDate.now().minusYears(1)
    private var maxDate = LocalDate.now().plusYears(1)
    private var selectedDate = LocalDate.now()
    private var highlightDates: MutableList<LocalDate> = mutableListOf()

    private var calendarPickerTitle: AbbottTextView? = null
    private var calendarPickerView: CalendarPickerView? = null

    class DateSetEvent(val date: LocalDate)

    interface OnDateSetListener {
        fun onDateSet(event: DateSetEvent)
    }

    /**
     * The title is formatted once from selectedDate and is not refreshed later, because a valid
     * tap closes the dialog. The three typefaces are loaded from assets once here and captured by
     * the decorator lambda, so every cell decoration reuses them.
     */
    private fun setupViews(view: View) {
        calendarPickerTitle = view.findViewById(R.id.txtCalendarPickerTitle)
        calendarPickerView = view.findViewById(R.id.calendarPicker)
        // 20 = FORMAT_SHOW_DATE | FORMAT_SHOW_YEAR
        calendarPickerTitle?.text = DateUtils.formatDateTime(view.context, selectedDate, 20)
        calendarPickerView?.setOnDateSelectedListener(this)
        calendarPickerView?.setSmoothScrollbarEnabled(true)
        calendarPickerView?.setOnInvalidDateSelectedListener {
            onInvalidDateSelected(it)
        }

        val regularTypeface = Typeface.createFromAsset(activity?.assets, getString(R.string.text_font_regular))
        val semiboldTypeface = Typeface.createFromAsset(activity?.assets, getString(R.string.text_font_semibold))
        val lightTypeface = Typeface.createFromAsset(activity?.assets, getString(R.string.text_font_light))

        calendarPickerView?.setTitleTypeface(semiboldTypeface)

        calendarPickerView?.setDecorators(listOf(CalendarCellDecorator { cellView, date ->
            decorateDayCell(semiboldTypeface, regularTypeface, lightTypeface, cellView, date) }))

        updateCalendar()
    }

    private fun decorateDayCell(semiboldTypeface: Typeface?,
                                regularTypeface: Typeface?,
                                lightTypeface: Typeface?,
                                view: CalendarCellView,
                                date: Date) {
        view.dayOfMonthTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        // Highlighted cells get semibold. Otherwise, cells for which isCurrentMonth() is true get regular, and
        // the rest get light.
        if (ArrayUtils.contains(view.drawableState, R.attr.tsquare_state_highlighted)) {
            view.dayOfMonthTextView.setTypeface(semiboldTypeface)
        } else if (view.isCurrentMonth()) {
            view.dayOfMonthTextView.setTypeface(regularTypeface)
        } else {
            view.dayOfMonthTextView.setTypeface(lightTypeface)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Builds an AlertDialog with no content. onCreateView supplies the calendar layout through
        // setView, which works because DialogFragment creates the dialog before it asks for the
        // view.
        return AlertDialog.Builder(requireContext())
                .create()
    }

    private fun setDates(minDate: LocalDate?, maxDate: LocalDate?, selectedDate: LocalDate?) {
        this.minDate = minDate
        this.maxDate = maxDate
        this.selectedDate = selectedDate
    }

    /**
     * The ?. calls do nothing until setupViews has found the picker, so setHighlightedDates can
     * run before the view exists and the dates still apply when setupViews calls this. Scroll
     * example: minDate in month 11 of one year and selectedDate in month 2 of the next give 1*12 +
     * 2 - 11 = 3, the fourth month in the list.
     */
    private fun updateCalendar() {
        // The picker's upper bound is exclusive, so one day is added to keep maxDate itself
        // selectable.
        val maxDateExclusive = maxDate.plusDays(1)
        calendarPickerView?.init(minDate.toDate(), maxDateExclusive.toDate())?.apply {
            inMode(CalendarPickerView.SelectionMode.SINGLE)
            withSelectedDate(selectedDate.toDate())
            withHighlightedDates(highlightDates.toDates())
        }
        // One list position per month, counted from the month of minDate
        calendarPickerView?.smoothScrollToPosition(
                (selectedDate.year - minDate.year) * 12 + selectedDate.monthOfYear - minDate.monthOfYear)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        savedInstanceState?.let {
            // The keys match those written in onSaveInstanceState. With no saved state, the fields
            // keep the values from newInstance or the defaults.
            minDate = it.getSerializable(ARG_DATE_MIN) as LocalDate?
            maxDate = it.getSerializable(ARG_DATE_MAX) as LocalDate?
            selectedDate = it.getSerializable(ARG_DATE_SELECTED) as LocalDate?
            highlightDates = it.getSerializable(ARG_HIGHLIGHTED_DATES) as MutableList<LocalDate>
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.calendarpicker, container, false)
        (this.getDialog() as AlertDialog).setView(view)
        setupViews(view)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        with(outState) {
            putSerializable(ARG_DATE_MIN, minDate)
            putSerializable(ARG_DATE_MAX, maxDate)
            putSerializable(ARG_DATE_SELECTED, selectedDate)
            putSerializable(ARG_HIGHLIGHTED_DATES, highlightDates as Serializable)
        }
    }

    /**
     * The dialog is dismissed first and the event is delivered after that. The target fragment
     * takes priority over the host activity when both implement OnDateSetListener, and an
     * IllegalStateException is thrown if neither does.
     */
    override fun onDateSelected(date: Date) {
        selectedDate = LocalDate(date)
        dismiss()
        val event = DateSetEvent(selectedDate)
        if (targetFragment is OnDateSetListener) {
            (targetFragment as OnDateSetListener).onDateSet(event)
        } else if (activity is OnDateSetListener) {
            (activity as OnDateSetListener).onDateSet(event)
        } else {
            throw IllegalStateException("Could not find listener for Date set event")
        }
    }

    override fun onDateUnselected(date: Date) {
    }

    /**
     * Refills the existing list instead of replacing it, then reinitialises the picker so the new
     * highlights and their semibold typeface appear.
     */
    fun setHighlightedDates(localDates: Collection<LocalDate>) {
        highlightDates.clear()
        highlightDates.addAll(localDates)
        updateCalendar()
    }

    // Selecting a date outside the allowed range is ignored
    private fun onInvalidDateSelected(date: Date) {
    }

    companion object {

        /**
         * The dates go straight into the fields rather than into fragment arguments, so they
         * survive recreation only through onSaveInstanceState.
         */
        fun newInstance(minDate: LocalDate?,
                        maxDate: LocalDate?,
                        selectedDate: LocalDate?): CalendarPickerDialog {
            return CalendarPickerDialog().also {
                it.setDates(minDate, maxDate, selectedDate)
            }
        }

        /**
         * Converts each LocalDate with Joda's toDate, which gives the start of that day in the
         * default time zone, because withHighlightedDates takes java.util.Date values.
         */
        private fun Collection<LocalDate>.toDates(): Collection<Date> {
            return Stream.of(this).map { it.toJavaDate() }.collect(Collectors.toList())!!
        }

        private fun LocalDate.toJavaDate(): Date {
            return this.toDate()
        }


        /**
         * onSaveInstanceState and onCreate share these bundle keys, so renaming one stops
         * previously saved state from being restored.
         */
        private const val ARG_DATE_SELECTED = "selectedDate"
        private const val ARG_DATE_MIN = "minDate"
        private const val ARG_DATE_MAX = "maxDate"
        private const val ARG_HIGHLIGHTED_DATES = "highlightedDates"
    }

}
