/*
 * Lets the user pick a reminder interval after a glucose warning and schedules a timer for it.
 * onCreate reads the warning type from the arguments, then onViewCreated runs setupViews, which
 * fills the number picker and the parallel reminderIntervalRangeNumber array and only then wires
 * the buttons. Continue maps the picker position back to that array, turns the amount into a delay
 * in milliseconds, disables existing glucose timers and starts a new one through
 * RemindersViewModel before returning home. Cancel logs an analytics event and returns home
 * without touching any timer.
 */
package com.renlalio.trident.app.ui.home.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.renlalio.trident.app.binding.AlarmAddReminderBinding
import com.renlalio.trident.app.alarm.HomeFragmentViewModel
import com.renlalio.trident.app.alarm.WarningType
import com.renlalio.trident.app.reminders.alarms.GlucoseAlarmType
import com.renlalio.trident.app.ui.reminders.viewmodel.RemindersViewModel
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.util.NavigationUtil
import com.freestylelibre3.app.gb.R

/**
 * Fragment that handles low and high glucose reminders.
 */
class AddReminderFragment : AbbottBaseFragment() {

    private lateinit var binding: AlarmAddReminderBinding
    private lateinit var homeFragmentViewModel: HomeFragmentViewModel
    private lateinit var reminderViewModel: RemindersViewModel
    /**
     * 60,000 ms; the Int product is small enough to compute before widening to Long.
     */
    private val ONE_MINUTE_TIME: Long = (1000 * 60).toLong()
    /**
     * 3,600,000 ms, still within Int range before toLong.
     */
    private val ONE_HOUR_TIME: Long = (1000 * 60 * 60).toLong()
    /**
     * Set in onCreate and read by setupViews and onContinueClicked: low and projected-low types
     * use minute intervals, every other type uses hours.
     */
    private lateinit var warningIconType: WarningType
    /**
     * Interval amounts parallel to the picker's labels, indexed by picker value minus one; filled
     * only in setupViews.
     */
    private lateinit var reminderIntervalRangeNumber: Array<Int>

    /**
     * Leaves existing timers untouched; only the analytics event and navigation happen.
     */
    private fun onCancelClicked(view: View) {
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReminderTimer.TimerCreateCancel.key)
        NavigationUtil.navigateToHomeFragment(navController)
    }

    /**
     * Picker value 2 for a low warning reads index 1, which holds 30, so the delay is 30 × 60,000
     * = 1,800,000 ms; for a high warning, value 4 gives 4 × 3,600,000 = 14,400,000 ms, which still
     * fits in Int for delay.toInt(). Only WARNING_HIGH_GLUCOSE is categorized HIGH_GLUCOSE; every
     * other type, including types that get hour intervals, is LOW_GLUCOSE.
     */
    private fun onContinueClicked(view: View) {

        // get selected interval value from the picker
        val reminderIntervalValue =
            reminderIntervalRangeNumber[binding.reminderIntervalPicker.value-1]

        // get delay
        val delay =
            reminderIntervalValue * if (warningIconType == WarningType.WARNING_LOW_GLUCOSE
                || warningIconType == WarningType.WARNING_PROJECTED_LOW_GLUCOSE) ONE_MINUTE_TIME else ONE_HOUR_TIME

        // disable current Glucose reminders from list
        reminderViewModel.disableGlucoseTimers()

        // get category
        val reminderDurationCategory = (if (warningIconType == WarningType.WARNING_HIGH_GLUCOSE)
            GlucoseAlarmType.HIGH_GLUCOSE else GlucoseAlarmType.LOW_GLUCOSE)

        // create new reminder object
        val reminder = reminderViewModel.createTimerReminder(
            delay.toInt(),
            getString(R.string.scanSensor),
            reminderDurationCategory.value
        )

        // set new reminder
        reminderViewModel.startNewTimer(reminder)

        // navigate to home fragment
        NavigationUtil.navigateToHomeFragment(navController)
    }

    /**
     * The array is allocated before displayedValues is assigned because the label initializer
     * lambda writes each amount into it, overwriting the placeholder 1s, so label i and amount i
     * always come from the same INCREMENT_NUM * i + INCREMENT_NUM value.
     */
    private fun setupViews() {
        // setting toolbar title
        binding.toolbar.toolbarLayout.setPageTitle(getString(R.string.addReminder))

        //checking Warning Type
        val MAX_NUM_VALUES: Int
        val INCREMENT_NUM: Int
        // Low and projected low give the amounts 15 and 30; any other type gives 1, 2, 3 and 4.
        when (warningIconType) {
            WarningType.WARNING_LOW_GLUCOSE -> {
                // interval length
                MAX_NUM_VALUES = 2
                // starts from 15 to 30
                INCREMENT_NUM = 15
            }
            WarningType.WARNING_PROJECTED_LOW_GLUCOSE -> {
                // interval length
                MAX_NUM_VALUES = 2
                // starts from 15 to 30
                INCREMENT_NUM = 15
            }
            else -> {
                // interval length
                MAX_NUM_VALUES = 4
                // starts from 1 to 4
                INCREMENT_NUM = 1
            }
        }

        // set min and max values
        binding.reminderIntervalPicker.apply {
            // The picker starts at 1, so onContinueClicked subtracts one to get the array index.
            minValue = 1
            maxValue = MAX_NUM_VALUES
        }
        // number picker custom text size
        numberPickerTextSize(binding.reminderIntervalPicker)

        // set reminder Interval range
        reminderIntervalRangeNumber = Array(MAX_NUM_VALUES) { 1 }

        // set reminder interval values based on type of reminder
        binding.reminderIntervalPicker.displayedValues = Array(MAX_NUM_VALUES) {
            // setting value for the range
            reminderIntervalRangeNumber[it] =
                INCREMENT_NUM * it + INCREMENT_NUM

            // checking if reminder type is low or projected low
            if (warningIconType == WarningType.WARNING_LOW_GLUCOSE
                || warningIconType == WarningType.WARNING_PROJECTED_LOW_GLUCOSE) {

                // set text in minutes for low glucose reminders
                resources.getQuantityString(
                    R.plurals.abbrevDurationMins,
                    reminderIntervalRangeNumber[it],
                    reminderIntervalRangeNumber[it]
                )
            } else {

                // set text in hours for high glucose reminders
                resources.getQuantityString(
                    R.plurals.abbrevDurationHrs,
                    reminderIntervalRangeNumber[it],
                    reminderIntervalRangeNumber[it]
                )
            }
        }

        // Preselects the first entry: 15 minutes for the low kinds, 1 hour otherwise.
        binding.reminderIntervalPicker.value = 1

        // Wired last because onContinueClicked reads the lateinit array, which exists only once
        // the code above has run.
        initListeners()
    }

    private fun initListeners() {
        binding.buttonCancel.setOnClickListener { onCancelClicked(it) }
        binding.buttonContinue.setOnClickListener { onContinueClicked(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider(this) scopes both view models to this fragment, not to its activity.
        homeFragmentViewModel = ViewModelProvider(this).get(HomeFragmentViewModel::class.java)
        reminderViewModel = ViewModelProvider(this).get(RemindersViewModel::class.java)
        // Falls back to WARNING_LOW_GLUCOSE when arguments are null, the key is absent, or
        // fromRawValue returns null; it is set here so it is ready before onViewCreated calls
        // setupViews.
        warningIconType = WarningType.fromRawValue(
            arguments?.getInt(
                "WARNING_ICON_TYPE",
                WarningType.WARNING_LOW_GLUCOSE.rawValue
            ) ?: WarningType.WARNING_LOW_GLUCOSE.rawValue
        ) ?: WarningType.WARNING_LOW_GLUCOSE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = AlarmAddReminderBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews needs binding, which onCreateView has assigned by this point.
        setupViews()
    }
}
