/*
 * Screen for starting a new timer reminder or changing an existing one: the user picks a duration
 * from a spinner and, for some types, edits a label. Fragment arguments supply the action and an
 * optional entity. The entity's timer type decides which duration list fills the spinner, how the
 * label field behaves and which entry is preselected. Start and Cancel hand the choice to a
 * RemindersViewModel shared across the reminders navigation graph, and the screen closes only when
 * that view model emits a TimerConfigDismiss event.
 */
package com.renlalio.trident.app.ui.reminders.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.binding.TimerConfigBinding
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.reminders.alarms.GlucoseAlarmType
import com.renlalio.trident.app.ui.reminders.viewmodel.RemindersViewModel
import com.renlalio.trident.app.ui.reminders.viewmodel.RemindersViewModel.TimerConfigUiEvent
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.TimeUtils
import com.renlalio.trident.app.util.navigateBack
import com.freestylelibre3.app.gb.R
import org.joda.time.Duration
import java.util.ArrayList

class TimerConfigFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Set in onCreateView and read from onViewCreated onward, so no view access may happen
     * earlier.
     */
    private lateinit var binding: TimerConfigBinding

    /**
     * Scoped to the reminders navigation graph, so other destinations in that graph share this
     * instance and its events.
     */
    private val reminderViewModel: RemindersViewModel by navGraphViewModels(R.id.reminders_graph)

    /**
     * "TIMER_ACTION_ADD" or "TIMER_ACTION_MODIFY" decides what Start does; any other value makes
     * Start do nothing.
     */
    private lateinit var timerAction: String
    /**
     * May be null. Even when adding, its timerType and intervalMillis still choose the option list
     * and the preselected entry.
     */
    private var timerEntity: ReminderEntity? = null

    // Spinner index of the 8-hour entry in the default options
    private val DEFAULT_TIMER_INTERVAL_SELECTION = 7

    /**
     * 3,600,000 ms, used to turn a stored interval into a whole-hour spinner index.
     */
    private val MILLISECONDS_IN_AN_HOUR = 60 * 60 * 1000

    private val defaultOptions = arrayOf(
        Duration.standardHours(1L),
        Duration.standardHours(2L),
        Duration.standardHours(3L),
        Duration.standardHours(4L),
        Duration.standardHours(5L),
        Duration.standardHours(6L),
        Duration.standardHours(7L),
        Duration.standardHours(8L),
        Duration.standardHours(9L),
        Duration.standardHours(10L),
        Duration.standardHours(11L),
        Duration.standardHours(12L)
    )


    private val lowGlucoseOptions = arrayOf(
       Duration.standardMinutes(15L),
       Duration.standardMinutes(30L),
   )


    private val highGlucoseOptions = arrayOf(
        Duration.standardHours(1L),
        Duration.standardHours(2L),
        Duration.standardHours(3L),
        Duration.standardHours(4L),
    )

    /**
     * Reads timerEntity on each call, so results are only meaningful after initializeUi; a null
     * entity or any other type yields the twelve hourly options. Filling the spinner, preselecting
     * and reading the chosen duration all go through here, which keeps adapter positions and
     * durations aligned.
     */
    private fun getDurationOptions(): Array<Duration> {
        return if(timerEntity?.timerType == GlucoseAlarmType.LOW_GLUCOSE){
            lowGlucoseOptions
        }else if(timerEntity?.timerType == GlucoseAlarmType.HIGH_GLUCOSE){
            highGlucoseOptions
        }else{
            defaultOptions
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = TimerConfigBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        // Observing after the UI is built lets a dismiss event pop this screen; viewLifecycleOwner
        // stops delivery once the view is destroyed.
        reminderViewModel.timerConfigUiEvents.observe(viewLifecycleOwner, remindersUiObserver)
    }

    private fun initializeUi() {
        // Passing this as the listener routes the back arrow to onNavigationClick.
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            this,
            R.string.setReminder,
            R.drawable.ic_arrow_back
        )

        // The action argument is required, and the cast to String throws if it is missing. The
        // entity becomes null when absent or not a ReminderEntity.
        timerAction = arguments?.getString("FIELD_TIMER_ACTION") as String
        timerEntity = arguments?.getSerializable("FIELD_TIMER_ENTITY") as? ReminderEntity
        // Order matters: the label step and the spinner step both depend on the timerEntity set
        // just above.
        bindTimerLabel()
        bindClickListeners()
        populateDurationSpinner()
    }

    private fun bindTimerLabel() {
        // A blank or absent description falls back to a fixed, non-editable label with its header
        // hidden.
        if (timerEntity?.description.isNullOrBlank()) {
            binding.txtConfigTimerHeader.visibility = View.GONE
            binding.editTimerLabel.setText(R.string.checkGlucose)
            binding.editTimerLabel.isEnabled = false;
        } else {
            binding.editTimerLabel.setText(timerEntity?.description)
        }

        // This runs after the description check, so the type rules win. AUTOMATIC always gets the
        // fixed label, while LOW_GLUCOSE and HIGH_GLUCOSE hide the label field entirely.
        when(timerEntity?.timerType){
            GlucoseAlarmType.AUTOMATIC -> {
                binding.txtConfigTimerHeader.visibility = View.GONE
                binding.editTimerLabel.setText(R.string.checkGlucose)
                binding.editTimerLabel.isEnabled = false;
            }
            GlucoseAlarmType.LOW_GLUCOSE, GlucoseAlarmType.HIGH_GLUCOSE -> {
                binding.editTimerLabel.visibility = View.GONE
            }
            else -> {}
        }

    }

    override fun onActionClick() {
        super.onActionClick()
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

    private fun bindClickListeners() {
        binding.btnCancelTimer.setOnClickListener { onCancelClick(it) }
        binding.btnStartTimer.setOnClickListener { onStartClick(it) }
    }

    private fun onCancelClick(view: View) {

        // Any action other than add, including modify, is logged as an edit cancel.
        ServiceDirectory.INSTANCE.analyticsManager.event(
            if (timerAction == "TIMER_ACTION_ADD") AnalyticsKeys.ReminderTimer.TimerCreateCancel.key else AnalyticsKeys.ReminderTimer.TimerCreateEditCancel.key
        )
        reminderViewModel.onTimerCancelClick()
    }

    private fun populateDurationSpinner() {
        val values = ArrayList<String>()
        for (duration in getDurationOptions()) {
            values.add(TimeUtils.formatDuration(requireContext(), duration))
        }
        binding.spinnerTimerDuration.adapter = ArrayAdapter(
            requireContext(),
            R.layout.spinneritem_large,
            values
        )


        // Null when there is no entity, which falls back to the 8-hour default below.
        val spinnerIndex = timerEntity?.let { intervalToSpinnerIndex(it.intervalMillis) }

        // Skip the selection when the index is beyond the adapter's item count
        if((spinnerIndex ?: DEFAULT_TIMER_INTERVAL_SELECTION) < binding.spinnerTimerDuration.adapter.count){
            binding.spinnerTimerDuration.setSelection(
                spinnerIndex ?: DEFAULT_TIMER_INTERVAL_SELECTION
            )
        }
    }

    /**
     * Example with the hourly list: 28,800,000 ms matches index 7 exactly. For 5,400,000 ms (90
     * minutes) there is no match, and 5,400,000 / 3,600,000 truncates to 1, giving index 0. 25
     * hours gives 24, which the caller ignores because the list has 12 entries. Intervals under an
     * hour map to 7, so with the two-item low-glucose list a 45-minute interval yields 7 and no
     * selection is made.
     */
    private fun intervalToSpinnerIndex(duration: Int): Int {
        // An exact match in the list for the current timer type is used first.
        val exactIndex = getDurationOptions().indexOfFirst { it.millis == duration.toLong() }
        if (exactIndex >= 0) return exactIndex
        return if (duration < MILLISECONDS_IN_AN_HOUR) DEFAULT_TIMER_INTERVAL_SELECTION else ((duration / MILLISECONDS_IN_AN_HOUR) - 1)
    }

    /**
     * The index comes from the spinner, which was filled from the same list, so a position maps
     * back to the duration shown.
     */
    private fun getDurationMillisAt(index: Int): Int {
        return getDurationOptions()[index].millis.toInt()
    }

    /**
     * Neither branch navigates; leaving the screen waits for the view model's dismiss event.
     */
    private fun onStartClick(view: View) {
        if (timerAction == "TIMER_ACTION_ADD") {
            // The field's text is sent even when it is disabled or hidden, so it may be the fixed
            // fallback label or the entity's description.
            val newTimerEntity = reminderViewModel.createTimerReminder(
                getDurationMillisAt(binding.spinnerTimerDuration.selectedItemPosition),
                binding.editTimerLabel.text.toString()
            )

            reminderViewModel.startNewTimer(newTimerEntity)
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReminderTimer.TimerCreateDone.key)
        } else if (timerAction == "TIMER_ACTION_MODIFY") {
            // Copied into a local so the null check smart-casts; a modify without an entity does
            // nothing.
            val updatedTimer = timerEntity
            if (updatedTimer != null) {
                val durationMillis =
                    getDurationMillisAt(binding.spinnerTimerDuration.selectedItemPosition)

                // updateTimerReminder receives the entity with the new duration and label before
                // that same entity object is handed to updateExistingTimer.
                reminderViewModel.updateTimerReminder(
                    updatedTimer,
                    durationMillis,
                    binding.editTimerLabel.text.toString()
                )
                "updatedTimer->" + updatedTimer
                reminderViewModel.updateExistingTimer(updatedTimer)
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReminderTimer.TimerCreateEditDone.key)
            }
        }
    }

    /**
     * Created with the fragment, so it already exists when onViewCreated registers it.
     */
    private val remindersUiObserver = Observer<TimerConfigUiEvent> { onRemindersUiState(it) }

    /**
     * Only TimerConfigDismiss has an effect, popping this screen; every other event is ignored
     * here.
     */
    private fun onRemindersUiState(event: TimerConfigUiEvent) {
        when (event) {
            is TimerConfigUiEvent.TimerConfigDismiss -> {
                navController.navigateBack()
            }
            else -> {}
        }
    }
}
