/*
 * Edits one alarm reminder. It takes the reminder and an action string from the fragment
 * arguments, shows the reminder's name, time and repeat days, and lets the user change them
 * through a time picker and a set of day check boxes. On Done it passes the reminder to the
 * nav-graph-scoped RemindersViewModel, either to add it or to update it. A dismiss event coming
 * back from the view model pops the back stack. The binding is inflated in onCreateView before
 * initializeUi runs, and the check box handlers and buildReminder both change the same
 * incomingAlarmReminder object.
 */
package com.renlalio.trident.app.ui.reminders.view

import android.os.Bundle
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.binding.ReminderAlarmBinding
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.reminders.viewmodel.RemindersViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.Clock
import com.renlalio.trident.app.util.TimeUtils
import com.renlalio.trident.app.util.popBackStack
import com.freestylelibre3.app.gb.R
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.util.Date
import java.util.Locale
import net.danlew.android.joda.DateUtils as JodaDateUtils
import org.joda.time.LocalTime

class AlarmConfigFragment : AbbottBaseFragment(),
    CompoundButton.OnCheckedChangeListener,
    TimePickerDialog.OnTimeSetListener,
    AppToolbar.NavigationClickListener {

    /**
     * Scoped to the reminders_graph navigation graph, so every destination in that graph shares
     * this instance.
     */
    private val reminderViewModel: RemindersViewModel by navGraphViewModels(R.id.reminders_graph)
    private lateinit var binding: ReminderAlarmBinding
    private lateinit var reminderAction: String
    /**
     * buildReminder changes and returns this object itself, so the check box edits and the Done
     * values end up in one entity.
     */
    private lateinit var incomingAlarmReminder: ReminderEntity
    /**
     * Set once in readArguments so that onDoneClicked can tell whether the firing time has
     * changed.
     */
    private lateinit var initialFiringDate: Date
    private lateinit var alarmTime: LocalTime

    /**
     * Used only to keep the All check box in step with the seven day boxes.
     */
    private fun isEveryDayChecked(): Boolean {
        return binding.chkAlarmRepeatMon.isChecked &&
                binding.chkAlarmRepeatTues.isChecked &&
                binding.chkAlarmRepeatWed.isChecked &&
                binding.chkAlarmRepeatThur.isChecked &&
                binding.chkAlarmRepeatFri.isChecked &&
                binding.chkAlarmRepeatSat.isChecked &&
                binding.chkAlarmRepeatSun.isChecked
    }

    /**
     * Example: if it is 14:00 now and time is 09:30, isAfter is false, so the alarm fires at
     * today's 09:30 plus one day. A time equal to the current time also goes to tomorrow, because
     * isAfter is strict. The current time is read separately for createdTime and for this
     * comparison.
     */
    private fun buildReminder(time: LocalTime): ReminderEntity {
        incomingAlarmReminder.description = binding.editAlarmName.text.toString()
        incomingAlarmReminder.createdTime = Date(TimeUtils.currentDateTime(AppCore.timeOsFunctions).millis)
        incomingAlarmReminder.setRepeatingDayEnabled(binding.alarmRepeatSwitch.isChecked)
        incomingAlarmReminder.enabled = true
        // a time already passed today fires tomorrow
        incomingAlarmReminder.alarmFiringTime = if (time.isAfter(TimeUtils.currentDateTime(AppCore.timeOsFunctions).toLocalTime()))
            Date(time.toDateTimeToday().millis)
        else
            Date(time.toDateTimeToday().millis + DateUtils.DAY_IN_MILLIS)
        incomingAlarmReminder.timeZone = Clock.defaultTimeZone().id

        return incomingAlarmReminder
    }

    /**
     * Must run after the binding exists. A missing argument makes the `as String` or `as
     * ReminderEntity` cast throw. The editable alarmTime starts from the reminder's zoned firing
     * time.
     */
    private fun readArguments() {
        reminderAction = arguments?.getString("FIELD_ALARM_REMINDER_ACTION") as String
        incomingAlarmReminder = arguments?.getSerializable("FIELD_ALARM_ENTITY") as ReminderEntity
        initialFiringDate = incomingAlarmReminder.zonedFiringTime
        alarmTime = LocalTime.fromDateFields(initialFiringDate)

        binding.editAlarmName.setText(incomingAlarmReminder.description)
        binding.editAlarmName.selectAll()
        showAlarmTime(alarmTime)
    }

    private fun showAlarmTime(time: LocalTime) {
        // The text keeps Joda's formatted time, lowercased. For example, "9:30 AM" splits on
        // non-word characters into "9", "30" and "AM", and each part is underlined at its first
        // position in the original string.
        val timeString = JodaDateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME)
        val spannableString = SpannableStringBuilder(timeString.lowercase(Locale.ROOT))
        // underline every word of the displayed time
        val parts = timeString.split("\\W".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (part in parts) {
            spannableString.setSpan(UnderlineSpan(), timeString.indexOf(part), timeString.indexOf(part) + part.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        binding.txtAlarmTime.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    private fun setButtonListeners() {
        binding.btnAlarmDone.setOnClickListener { onDoneClicked(it) }
        binding.btnCancelAlarm.setOnClickListener { onCancelClicked(it) }
    }

    /**
     * Only AlarmConfigDismiss is acted on, and every other event is ignored.
     */
    private fun handleUiEvent(event: RemindersViewModel.AlarmConfigUiEvent) = when (event) {
        is RemindersViewModel.AlarmConfigUiEvent.AlarmConfigDismiss -> {
            navController.popBackStack()
        }
        else -> {

        }
    }
    /**
     * Kept as a field so that the observer registered in onViewCreated is one fixed instance.
     */
    private val alarmConfigUiObserver = Observer<RemindersViewModel.AlarmConfigUiEvent> { handleUiEvent(it) }
    /**
     * The time the user picked is applied only here, through buildReminder. Before that, onTimeSet
     * changes only alarmTime.
     */
    private fun onDoneClicked(view: View) {
        hideKeyboard()
        val saveAlarm = buildReminder(alarmTime)
        // A reminder with no id is added, and one with an id is updated.
        if (saveAlarm.id == null) {
            reminderViewModel.addNewAlarm(saveAlarm)
        } else {
            // The date captured in readArguments is compared with the reminder's zoned firing time
            // after buildReminder has rewritten alarmFiringTime.
            val alarmTimeChanged = !(initialFiringDate == incomingAlarmReminder.zonedFiringTime)
            reminderViewModel.updateExistingAlarm(saveAlarm, alarmTimeChanged)
        }

    }

    /**
     * Leaving the screen is up to the view model. This handler only hides the keyboard and reports
     * the click.
     */
    private fun onCancelClicked(view: View) {
        hideKeyboard()
        reminderViewModel.onAlarmCancelClick()
    }

    private fun setTimeClickListener() {
        binding.txtAlarmTime.setOnClickListener { onTimeClicked(it) }
    }

    private fun onTimeClicked(view: View) {
        // Converted to today's DateTime only to read the hour and minute that preset the picker.
        val localTime = alarmTime.toDateTimeToday()

        val timePickerDialog = TimePickerDialog.newInstance(
            this,
            localTime.hourOfDay,
            localTime.minuteOfHour,
            DateFormat.is24HourFormat(requireContext())
        )
        // The picker closes when the activity pauses instead of staying over a paused screen.
        timePickerDialog.dismissOnPause(true)
        timePickerDialog.show(requireActivity().supportFragmentManager, "time_picker")
        timePickerDialog.setCancelText(R.string.cancel_UPPERCASE)
    }

    private fun setRepeatTableVisible(enabled: Boolean) {
        // INVISIBLE keeps the table's space in the layout. When repeating is turned off, the day
        // boxes keep their states.
        binding.alarmRepeatTable.visibility = if (enabled) View.VISIBLE else View.INVISIBLE

        // also set the values of the table from incomingAlarmReminder
        if (enabled) {
            // Once the day listeners are attached, each assignment here fires onCheckedChanged,
            // which writes the same values back into the reminder and resyncs All.
            if (incomingAlarmReminder.allDaysRepeating()) {
                binding.chkAlarmRepeatAll.isChecked = true
                binding.chkAlarmRepeatMon.isChecked = true
                binding.chkAlarmRepeatTues.isChecked = true
                binding.chkAlarmRepeatWed.isChecked = true
                binding.chkAlarmRepeatThur.isChecked = true
                binding.chkAlarmRepeatFri.isChecked = true
                binding.chkAlarmRepeatSat.isChecked = true
                binding.chkAlarmRepeatSun.isChecked = true
            } else {
                binding.chkAlarmRepeatMon.isChecked = incomingAlarmReminder.repeatMonday
                binding.chkAlarmRepeatTues.isChecked = incomingAlarmReminder.repeatTuesday
                binding.chkAlarmRepeatWed.isChecked = incomingAlarmReminder.repeatWednesday
                binding.chkAlarmRepeatThur.isChecked = incomingAlarmReminder.repeatThursday
                binding.chkAlarmRepeatFri.isChecked = incomingAlarmReminder.repeatFriday
                binding.chkAlarmRepeatSat.isChecked = incomingAlarmReminder.repeatSaturday
                binding.chkAlarmRepeatSun.isChecked = incomingAlarmReminder.repeatSunday
            }
        }
    }

    /**
     * The switch and the table are filled before any listener is attached, so that this first fill
     * does not run onCheckedChanged.
     */
    private fun setRepeatListeners() {
        val alarmRepeatEnabled = incomingAlarmReminder.getRepeatingDayEnabled()
        binding.alarmRepeatSwitch.isChecked = alarmRepeatEnabled
        setRepeatTableVisible(alarmRepeatEnabled)

        binding.alarmRepeatSwitch.setOnCheckedChangeListener(this)
        binding.chkAlarmRepeatAll.setOnCheckedChangeListener(this)
        binding.chkAlarmRepeatMon.setOnCheckedChangeListener(this)
        binding.chkAlarmRepeatTues.setOnCheckedChangeListener(this)
        binding.chkAlarmRepeatWed.setOnCheckedChangeListener(this)
        binding.chkAlarmRepeatThur.setOnCheckedChangeListener(this)
        binding.chkAlarmRepeatFri.setOnCheckedChangeListener(this)
        binding.chkAlarmRepeatSat.setOnCheckedChangeListener(this)
        binding.chkAlarmRepeatSun.setOnCheckedChangeListener(this)
    }

    override fun onTimeSet(picker: TimePickerDialog, hourOfDay: Int, minute: Int, second: Int) {
        // Seconds are forced to zero and the picker's second value is ignored. The reminder itself
        // changes only on Done.
        alarmTime = LocalTime(hourOfDay, minute, 0)
        showAlarmTime(alarmTime)
    }

    /**
     * readArguments must run before setRepeatListeners, which reads incomingAlarmReminder.
     */
    private fun initializeUi() {
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(this, R.string.setReminder, R.drawable.ic_arrow_back)
        readArguments()
        setTimeClickListener()
        setRepeatListeners()
        setButtonListeners()
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

    override fun onActionClick() {
        super.onActionClick()
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.alarmRepeatSwitch -> {
                // repeating day switch changed, set table visible/invisible and update bean
                incomingAlarmReminder.setRepeatingDayEnabled(isChecked)
                setRepeatTableVisible(isChecked)
            }
            R.id.chkAlarmRepeatAll -> {
                // Each assignment fires this listener again for that day's box, and that call
                // stores the day in the reminder.
                binding.chkAlarmRepeatMon.isChecked = isChecked
                binding.chkAlarmRepeatTues.isChecked = isChecked
                binding.chkAlarmRepeatWed.isChecked = isChecked
                binding.chkAlarmRepeatThur.isChecked = isChecked
                binding.chkAlarmRepeatFri.isChecked = isChecked
                binding.chkAlarmRepeatSat.isChecked = isChecked
                binding.chkAlarmRepeatSun.isChecked = isChecked
            }
            // Day indexes run from Sunday at 0 to Saturday at 6.
            R.id.chkAlarmRepeatSun -> incomingAlarmReminder.setRepeatDayForIndex(0, isChecked)
            R.id.chkAlarmRepeatMon -> incomingAlarmReminder.setRepeatDayForIndex(1, isChecked)
            R.id.chkAlarmRepeatTues -> incomingAlarmReminder.setRepeatDayForIndex(2, isChecked)
            R.id.chkAlarmRepeatWed -> incomingAlarmReminder.setRepeatDayForIndex(3, isChecked)
            R.id.chkAlarmRepeatThur -> incomingAlarmReminder.setRepeatDayForIndex(4, isChecked)
            R.id.chkAlarmRepeatFri -> incomingAlarmReminder.setRepeatDayForIndex(5, isChecked)
            R.id.chkAlarmRepeatSat -> incomingAlarmReminder.setRepeatDayForIndex(6, isChecked)
        }

        // The listener is removed while All is set so the change does not spread back to the days.
        // Otherwise, unchecking Monday while All is checked would uncheck every day.
        if (isEveryDayChecked()) {
            // every day checked, check <All> checkbox
            binding.chkAlarmRepeatAll.setOnCheckedChangeListener(null)
            binding.chkAlarmRepeatAll.isChecked = true
            binding.chkAlarmRepeatAll.setOnCheckedChangeListener(this)
        } else {
            // not every day checked
            binding.chkAlarmRepeatAll.setOnCheckedChangeListener(null)
            binding.chkAlarmRepeatAll.isChecked = false
            binding.chkAlarmRepeatAll.setOnCheckedChangeListener(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ReminderAlarmBinding.inflate(inflater, container, false)
        return binding.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeUi()
        // Tied to viewLifecycleOwner, so events stop arriving once the view is destroyed.
        reminderViewModel.alarmConfigEvents.observe(viewLifecycleOwner, alarmConfigUiObserver)
    }
}
