/*
 * Drives the reminders screen: it shows a countdown for the scan-sensor timer, a countdown for a
 * high or low glucose reminder, a list of alarm reminders, and a line naming the next reminder
 * due. A view model scoped to the navigation graph holds the data. The fragment starts it once the
 * view exists and stops it when the view is destroyed. The view model sends UI events to an
 * observer, which fills the timer cards and the adapter. The timer switch, the adapter callbacks
 * and onResume all end in updateNextReminderText. That method reads the current reminders from the
 * view model each time rather than keeping its own copy.
 */
package com.renlalio.trident.app.ui.reminders.view

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.activity.addCallback
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.trident.app.binding.RemindersBinding
import com.renlalio.trident.app.reminders.alarms.GlucoseAlarmType
import com.renlalio.trident.app.reminders.alarms.ReminderTimeCalculator
import com.renlalio.trident.app.reminders.alarms.ReminderType
import com.renlalio.trident.app.ui.reminders.viewmodel.RemindersViewModel
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.reminders.view.adapter.ReminderAlarmAdapter
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.isToday
import com.renlalio.trident.app.util.navigateByAction
import com.renlalio.trident.app.util.setCheckedSilently
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.danlew.android.joda.DateUtils
import org.joda.time.DateTime
import java.util.Locale

internal class RemindersFragment : AbbottBaseFragment(),
    AppToolbar.NavigationClickListener,
    ReminderActionListener {

    /**
     * Set in onCreateView. Every UI method here reads it, so none of them may run before the view
     * is inflated.
     */
    private lateinit var binding: RemindersBinding
    /**
     * Scoped to the back stack entry of reminders_graph, so other destinations in that graph get
     * the same instance, and it lives as long as that graph is on the back stack.
     */
    private val remindersViewModel: RemindersViewModel by navGraphViewModels(R.id.reminders_graph)
    private lateinit var reminderAdapter: ReminderAlarmAdapter

    /**
     * Kept as one instance because it is both registered on the timer switch and passed to every
     * setCheckedSilently call on that switch.
     */
    private val timerCheckBoxListener: CompoundButton.OnCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            onTimerCheckedChanged(buttonView, isChecked)
        }
    private val remindersUiObserver = Observer(this::handleUiState)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is tied to this fragment's lifecycle. Back presses are routed to
        // processBackPressed only while the fragment is at least started.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToParent is false because the fragment framework adds the returned root to the
        // container itself.
        binding = RemindersBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the start() call in onViewCreated, so the view model runs only while a view
        // exists.
        remindersViewModel.stop()
    }

    override fun onNavigationClick() {
        tridentMainViewModel.shouldToggleDrawer()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the next-reminder line each time the screen comes back, so countdowns and
        // times reflect the current clock.
        updateNextReminderText()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        // The observer is bound to viewLifecycleOwner, so it is removed when the view is destroyed
        // and is not added twice when the view is recreated.
        remindersViewModel.remindersUiEvents.observe(viewLifecycleOwner, remindersUiObserver)
        remindersViewModel.start()
        // Runs on every view creation, so the dialog appears again each time the view is rebuilt
        // while notifications are off.
        checkNotificationsEnabled()
    }

    private fun processBackPressed() {
        NavigationUtil.navigateToNavGraph(navController)
    }

    private fun checkNotificationsEnabled() {
        val notificationManagerCompat = NotificationManagerCompat.from(requireContext())
        if (!notificationManagerCompat.areNotificationsEnabled()) {
            requireContext().showAlertDialog {
                setMessage(getString(R.string.notifications_disabled))
                setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                    dialog.dismiss()
                    // The dialog is dismissed first and then the system notification settings for
                    // this app are opened. Cancel only dismisses.
                    openNotificationSettings()
                }
                setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Called only through timerCheckBoxListener. An analytics event is logged for every toggle,
     * before the result of the toggle is known.
     */
    private fun onTimerCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        with(ServiceDirectory.INSTANCE.analyticsManager) {
            event(AnalyticsKeys.ReminderTimer.ToggleScanSensor.key)
        }
        lifecycleScope.launch {
            // toggleTimer runs on the Default dispatcher. The result comes back to the main
            // thread, where the views are updated.
            val reminder = withContext(Dispatchers.Default) {
                remindersViewModel.toggleTimer(isChecked)
            }
            // A null result skips every UI update, so the switch keeps whatever state the user
            // gave it. Inside apply, isChecked is still the listener's argument.
            reminder?.apply {
                if (isChecked) {
                    showEnabledTimerReminder(reminder)
                } else {
                    updateTimerCountdown(null)
                }
                updateNextReminderText()
            }
        }
    }

    private fun hideHotColdTimer() {
        binding.hotColdReminderTimerLayout.reminderTimerConstraintLayout.visibility = View.GONE
        updateHotColdCountdown(null)
    }

    /**
     * The label shows the reminder's own description, not the check-glucose text. The countdown is
     * cleared to its placeholder.
     */
    private fun showDisabledTimerReminder(reminder: ReminderEntity) {
        binding.reminderTimerLayout.txtTimerLabel.text = reminder.description
        binding.reminderTimerLayout.timerSwitch.setCheckedSilently(reminder.enabled, timerCheckBoxListener)
        updateTimerCountdown(null)
    }

    private fun showHighLowReminder(reminderEntity: ReminderEntity) {
        binding.hotColdReminderTimerLayout.txtTimerLabel.text = getString(R.string.checkGlucose)
        updateNextReminderText()
        // expiryTime is wrapped in a DateTime, so a non-null value always shows the hot/cold card
        // with a running countdown.
        updateHotColdCountdown(DateTime(reminderEntity.expiryTime))
    }

    private fun showEnabledTimerReminder(reminder: ReminderEntity) {
            // The same steps as showDisabledTimerReminder, except that the label is the
            // check-glucose text and the countdown runs to the reminder's expiry.
            binding.reminderTimerLayout.txtTimerLabel.text = getString(R.string.checkGlucose)
            binding.reminderTimerLayout.timerSwitch.setCheckedSilently(reminder.enabled, timerCheckBoxListener)
            updateNextReminderText()
            updateTimerCountdown(DateTime(reminder.expiryTime))
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(this,
            R.string.reminders,
            R.drawable.ic_menu
        )
        binding.toolbar.toolbarLayout.setAccessibilityContentDescription(0)
        setupTimerViews()
        setupReminderList()
        setupAddButton()
    }

    private fun openNotificationSettings() {
        val intent = Intent().apply {
            action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
        }
        startActivity(intent)
    }

    /**
     * ReminderListLoaded refreshes both the timer cards and the list. EmptyReminderList replaces
     * only the list, and the timer cards keep their state. The two Add events navigate with the
     * bundle the view model supplies.
     */
    private fun handleUiState(uiEvent: RemindersViewModel.RemindersUiEvent) {
        when (uiEvent) {
            is RemindersViewModel.RemindersUiEvent.ReminderListLoaded -> {
                updateActiveReminders(uiEvent.timerReminderList)
                updateReminderList(uiEvent.alarmReminderList)
            }

            is RemindersViewModel.RemindersUiEvent.EmptyReminderList -> {
                updateReminderList(uiEvent.alarmReminderList)
            }
            is RemindersViewModel.RemindersUiEvent.AddAlarmEvent -> {
                navController.navigateByAction(R.id.reminderFragment_To_alarmConfigFragment, uiEvent.alarmReminderBundle)
            }

            is RemindersViewModel.RemindersUiEvent.AddTimerEvent -> {
                navController.navigateByAction(R.id.reminderFragment_To_timerConfigFragment, uiEvent.timerBundle)
            }
        }
    }

    private fun updateReminderList(reminderList: List<ReminderEntity>?) {
        // A null or empty list clears the adapter's rows. The list is copied before it is passed
        // on.
        reminderAdapter.updateReminders(reminderList.orEmpty().toMutableList())
        updateNextReminderText()
    }

    /**
     * A null list leaves every view unchanged. The sensor timer is the first AUTOMATIC entry. For
     * high/low, only the last HIGH or LOW entry is checked. For example, with [LOW due 12:00, HIGH
     * due 10:00] at 11:00, findLast picks HIGH, which has expired, so the result is null even
     * though LOW is still due.
     */
    private fun updateActiveReminders(reminders: List<ReminderEntity>?) {
        if (reminders == null) return
        var activeSensorReminder = reminders
            .firstOrNull { it.intervalType == GlucoseAlarmType.AUTOMATIC.value }
        // Expired high/low reminders are ignored
        val activeHighLowReminder = reminders
            .findLast { it.intervalType == GlucoseAlarmType.HIGH_GLUCOSE.value || it.intervalType == GlucoseAlarmType.LOW_GLUCOSE.value }
            ?.takeIf { reminder ->
                DateTime(reminder.expiryTime) >= DateTime.now()
            }

        // When neither reminder is present, the hot/cold card is hidden, the timer countdown is
        // cleared, and the switch is unchecked without calling the listener. The timer label text
        // is left as it was.
        if (activeSensorReminder == null && activeHighLowReminder == null) {
            binding.hotColdReminderTimerLayout.reminderTimerConstraintLayout.visibility = View.GONE
            updateTimerCountdown(null)
            binding.reminderTimerLayout.timerSwitch.setCheckedSilently(false, timerCheckBoxListener)
            binding.txtNextReminder.setText(R.string.noActiveReminders)
            return
        }

        // If only a high/low reminder exists, the sensor timer card is not touched here and keeps
        // its earlier state.
        activeSensorReminder?.apply {
            if (this.enabled) {
                showEnabledTimerReminder(this)
            } else {
                showDisabledTimerReminder(this)
            }
        }

        activeHighLowReminder?.apply {
            if (this.enabled) {
                showHighLowReminder(this)
            } else {
                // A disabled high/low reminder hides the card and clears its countdown.
                hideHotColdTimer()
            }
        }
    }

    private fun updateHotColdCountdown(expiryTime: DateTime?) {
        // The return inside let exits the whole method, so the GONE line below runs only for a
        // null expiry. The hot/cold switch is hidden again each time the card is shown.
        expiryTime?.let { expiry ->
            binding.hotColdReminderTimerLayout.reminderTimerConstraintLayout.visibility = View.VISIBLE
            binding.hotColdReminderTimerLayout.txtTimerCountDown.setFinishTime(expiry.millis)
            binding.hotColdReminderTimerLayout.timerSwitch.visibility = View.GONE
            return
        }
        binding.hotColdReminderTimerLayout.reminderTimerConstraintLayout.visibility = View.GONE
    }

    private fun updateTimerCountdown(expiryTime: DateTime?) {
        // A null expiry resets the countdown view and shows the dashed placeholder in its place.
        expiryTime?.let {
            binding.reminderTimerLayout.txtTimerCountDown.setFinishTime(it.millis)
            return
        }
        binding.reminderTimerLayout.txtTimerCountDown.reset()
        binding.reminderTimerLayout.txtTimerCountDown.text = "--:--:--"
    }

    private fun setupAddButton() {
        binding.btnAddReminder.setOnClickListener(this::onAddReminderClick)
    }

    private fun onAddReminderClick(view: View) {
        with(ServiceDirectory.INSTANCE.analyticsManager) {
            event(AnalyticsKeys.ReminderTimer.AddReminder.key)
        }
        remindersViewModel.startNewAlarm()
    }

    private fun setupReminderList() {
        binding.reminderList.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        binding.reminderList.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        // The adapter starts with an empty list and is filled by updateReminderList. This fragment
        // receives the adapter's item callbacks.
        reminderAdapter = ReminderAlarmAdapter(
            requireContext(),
            mutableListOf(),
            this
        )
        binding.reminderList.adapter = reminderAdapter
    }

    private fun setupTimerViews() {
        // The header text from the layout is upper-cased with the device's default locale.
        binding.txtTimerHeader.text = binding.txtTimerHeader.text.toString().uppercase(Locale.getDefault())
        binding.reminderTimerLayout.timerSwitch.setOnCheckedChangeListener(timerCheckBoxListener)
        binding.reminderTimerLayout.reminderTimerConstraintLayout.setOnClickListener(this::onTimerLayoutClick)
        binding.hotColdReminderTimerLayout.reminderTimerConstraintLayout.setOnClickListener(this::onHotColdLayoutClick)
        binding.hotColdReminderTimerLayout.timerSwitch.visibility = View.GONE
    }

    private fun onTimerLayoutClick(view: View) {
        // The boolean tells the view model which card was tapped: true for the sensor timer, false
        // for the hot/cold card.
        remindersViewModel.timerSectionClick(true)
    }

    private fun onHotColdLayoutClick(view: View) {
        remindersViewModel.timerSectionClick(false)
    }

    private fun updateNextReminderText() {
        val reminders = remindersViewModel.getAllReminders()
        // The next reminder is chosen by ReminderTimeCalculator from the full list the view model
        // returns, and the view is reset before new text is set. A reminder type other than TIMER
        // or REMINDER leaves the view just as reset() left it.
        val reminder = ReminderTimeCalculator.findNextExpiringReminder(reminders)
        binding.txtNextReminder.reset()
        if (reminder == null) {
            binding.txtNextReminder.setText(R.string.noActiveReminders)
            return
        }
        if (reminder.reminderType == ReminderType.TIMER.rawValue) {
            val prefix = getString(R.string.nextReminderPrompt)
            binding.txtNextReminder.setTextPrefix(prefix)
            // The suffix is the check-glucose text when intervalType equals AUTOMATIC's ordinal,
            // and the reminder's description otherwise. The prefix and suffix surround a live
            // countdown to expiryTime.
            if (reminder.intervalType == GlucoseAlarmType.AUTOMATIC.ordinal) {
                binding.txtNextReminder.setTextSuffix(String.format(", %s", getString(R.string.checkGlucose)))
            } else {
                binding.txtNextReminder.setTextSuffix(String.format(", %s", reminder.description))
            }
            val targetTime = reminder.expiryTime.time
            binding.txtNextReminder.setFinishTime(targetTime)
        } else if (reminder.reminderType == ReminderType.REMINDER.rawValue) {
            val expiryTime = reminder.expiryTime
            // The time is always shown. The weekday is added only when the expiry is not today, so
            // an alarm due tomorrow morning shows its weekday and time, while one due today shows
            // only the time.
            val dateFlags = DateUtils.FORMAT_SHOW_TIME or (if (!expiryTime.isToday()) DateUtils.FORMAT_SHOW_WEEKDAY else 0)
            val formattedDateTime =
                DateUtils.formatDateTime(requireContext(), DateTime(expiryTime.time), dateFlags)
            val string = getString(R.string.nextAlarmPrompt, formattedDateTime, reminder.description)
            binding.txtNextReminder.setText(string)
        }
    }

    /**
     * Passes the reminder to the view model's deleteReminder and uses the list it returns. If that
     * list is empty and the timer switch is off, "no active reminders" is shown directly.
     * Otherwise the line is recomputed.
     */
    override fun onReminderSaved(reminder: ReminderEntity) {
        val remainingReminders = remindersViewModel.deleteReminder(reminder)
        val isTimerEnabled = binding.reminderTimerLayout.timerSwitch.isChecked
        if (remainingReminders.isEmpty() && !isTimerEnabled) {
            binding.txtNextReminder.reset()
            binding.txtNextReminder.setText(R.string.noActiveReminders)
            return
        }
        updateNextReminderText()
    }

    /**
     * Opens the alarm configuration screen in modify mode, with the reminder serialized into the
     * arguments under the keys that screen reads.
     */
    override fun onReminderDeleted(reminder: ReminderEntity) {
        val args = Bundle().apply {
            putString("FIELD_ALARM_REMINDER_ACTION", "ALARM_REMINDER_ACTION_MODIFY")
            putSerializable("FIELD_ALARM_ENTITY", reminder)
        }
        navController.navigateByAction(R.id.reminderFragment_To_alarmConfigFragment, args)
    }

    /**
     * Only logs analytics and recomputes the next-reminder line. isChecked is not used here.
     */
    override fun onReminderStatusChanged(isChecked: Boolean, reminder: ReminderEntity) {
        with(ServiceDirectory.INSTANCE.analyticsManager) {
            event(AnalyticsKeys.ReminderTimer.ToggleAlarm.key)
        }
        updateNextReminderText()
    }
}
