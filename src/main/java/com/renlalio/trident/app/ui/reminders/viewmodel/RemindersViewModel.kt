/*
 * Keeps the reminders screen's alarms and timers in step with the stored reminders and the system
 * AlarmManager. Public actions write ReminderEntity records through ReminderRepository, then
 * schedule or cancel an exact wake-up alarm whose pending intent is built from the entity id.
 * Results reach the screen through three LiveEvent streams. Repository and alarm work runs in
 * viewModelScope on Dispatchers.IO: results produced there are sent with postValue, and dismiss
 * events are set after control returns to the main dispatcher. start loads both lists and
 * subscribes to reminder and timer events on the event bus, so each such event reloads them; stop
 * removes that subscription, and a later start subscribes again.
 */
package com.renlalio.trident.app.ui.reminders.viewmodel

import android.app.AlarmManager
import android.content.Context
import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.renlalio.trident.app.alarms.detection.ReminderRepository
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.reminders.alarms.GlucoseAlarmType
import com.renlalio.trident.app.reminders.alarms.ReminderTimeCalculator
import com.renlalio.trident.app.reminders.alarms.ReminderType
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.services.notificationEvents.NMUserReminderEvent
import com.renlalio.trident.app.services.notificationEvents.NMUserTimerEvent
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.util.Clock
import com.renlalio.trident.app.util.TimeUtils
import com.renlalio.trident.app.util.format2
import com.freestylelibre3.app.gb.R

import java.util.ArrayList
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds no reminder state of its own. Lists are read from the repository each time they are
 * needed, and entities passed in by the screen are changed in place before they are saved.
 */
class RemindersViewModel() : ViewModel() {

    protected val serviceDirectory = ServiceDirectory.INSTANCE
    /**
     * Refers to the ReminderRepository object itself, so every instance of this view model reads
     * and writes the same store.
     */
    private val reminderManager = ReminderRepository
    /**
     * Set by registerEventBusReceivers and cleared by stop, so repeated start calls register the
     * two handlers only once.
     */
    private var isNMReminderEventBusRegistered = false

    /**
     * Resolved on first use from the application context, so no system service lookup happens
     * until an alarm is set or cancelled.
     */
    private val alarmManager: AlarmManager by lazy {
        serviceDirectory.application
            .getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }
    private val eventBus: EventBus by lazy {
        Bootstrapper.eventBus
    }
    //EventBus Constants
    companion object {
        /**
         * The same id is used to register both handlers, so the single unRegisterReceiver call in
         * stop removes both of them.
         */
        private const val EVENT_BUS_REMINDER_RECEIVER_ID = "RemindersViewModel"
    }
    //Activity Results Live Event
    sealed class RemindersUiEvent {
        /**
         * Carries both lists in one event, so the screen refreshes alarms and timers together.
         */
        class ReminderListLoaded(
            val alarmReminderList: List<ReminderEntity>? = null,
            val timerReminderList: List<ReminderEntity>? = null
        ) : RemindersUiEvent()
        class EmptyReminderList(val alarmReminderList: List<ReminderEntity>? = null) : RemindersUiEvent()
        class AddAlarmEvent(val alarmReminderBundle: Bundle) : RemindersUiEvent()
        class AddTimerEvent(val timerBundle: Bundle) : RemindersUiEvent()
    }
    sealed class TimerConfigUiEvent {
        object TimerConfigDismiss : TimerConfigUiEvent()
    }
    sealed class AlarmConfigUiEvent {
        object AlarmConfigDismiss : AlarmConfigUiEvent()
    }
    /**
     * Private mutable streams; the screen sees them only through the read-only LiveData getters
     * below.
     */
    private val remindersUiLiveEvent = LiveEvent<RemindersUiEvent>()
    private val timerConfigUiLiveEvent = LiveEvent<TimerConfigUiEvent>()
    private val alarmConfigUiLiveEvent = LiveEvent<AlarmConfigUiEvent>()
    val remindersUiEvents: LiveData<RemindersUiEvent>
        get() = remindersUiLiveEvent
    val timerConfigUiEvents: LiveData<TimerConfigUiEvent>
        get() = timerConfigUiLiveEvent
    val alarmConfigEvents: LiveData<AlarmConfigUiEvent>
        get() = alarmConfigUiLiveEvent
    //EventBus Registration
    private fun registerEventBusReceivers() {
        // Checking the flag first keeps a second start from adding duplicate handlers, which would
        // make every event reload the lists twice.
        if (!isNMReminderEventBusRegistered) {
            isNMReminderEventBusRegistered = true
            with(eventBus) {
                registerEvent( EVENT_BUS_REMINDER_RECEIVER_ID,
                    NMUserReminderEvent::class.java, false) {
                    // Either event type triggers the same full reload; the payload of the event is
                    // not read.
                    dispatchRemindersData()
                }
                registerEvent(EVENT_BUS_REMINDER_RECEIVER_ID,
                    NMUserTimerEvent::class.java, false) {
                    dispatchRemindersData()
                }
            }
        }
    }

    private fun setAlarm(reminder: ReminderEntity) {
        // The entity must already have an id, which means it has been saved, or this throws a
        // NullPointerException. The id also keys the pending intent that cancelAlarm rebuilds
        // later.
        val reminderId = reminder.id!!.toInt()

        val pendingIntent = ReminderTimeCalculator.createReminderPendingIntent(
            serviceDirectory.application,
            reminderId
        )
        val alarmFiringTime = reminder.expiryTime
        val schedulingLog = {
            """ReminderViewModel Scheduling Alarm: ${reminderId},
                | Text: ${reminder.description}, 
                | On: ${alarmFiringTime.format2()} """
        }
        // Passes the repository, the entity and the chosen time to ReminderTimeCalculator before
        // the system alarm is registered.
        ReminderTimeCalculator.updateAlarmFiringTime(reminderManager, reminder, alarmFiringTime)
        // RTC_WAKEUP with setExactAndAllowWhileIdle fires at the wall-clock time, wakes the device
        // and is allowed to run in Doze. The time used is the entity's expiryTime converted to
        // epoch milliseconds.
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            alarmFiringTime.time,
            pendingIntent
        )
    }
    private fun enableReminder(existingReminderEntity: ReminderEntity): ReminderEntity {
        // The entity's state is recorded before the change, because enabled is set to true
        // unconditionally a few lines below.
        var isReminderWasDisabled = false
        //if was disabled then newly enabled
        if (!existingReminderEntity.enabled) {
            isReminderWasDisabled = true
            val currentTimeInMillis = TimeUtils.currentDateTime(AppCore.timeOsFunctions).millis
            // A newly enabled reminder counts from now: createdTime is reset so that later
            // elapsed-time arithmetic starts at the moment of enabling.
            existingReminderEntity.createdTime = Date(currentTimeInMillis)
        }
        existingReminderEntity.enabled = true
        saveReminder(existingReminderEntity)
        //if newly enabled then schedule existing alarm
        if (isReminderWasDisabled) {
            // An entity that was already enabled is only saved, not rescheduled, so enabling twice
            // does not register its alarm a second time.
            setAlarm(existingReminderEntity)
        }
        return existingReminderEntity
    }
    private fun disableReminder(existingReminderEntity: ReminderEntity): ReminderEntity {
        val currentTimeInMillis = TimeUtils.currentDateTime(AppCore.timeOsFunctions).millis
        val previousTimeInMillis = existingReminderEntity.createdTime.time
        val timePassedTillTimerDisable = (currentTimeInMillis - previousTimeInMillis).toInt()
        val timePendingInMillis = existingReminderEntity.intervalMillis - timePassedTillTimerDisable
        existingReminderEntity.enabled = false
        // The disabled state is saved first and the system alarm is cancelled afterwards. Both
        // steps run on the caller's thread.
        saveReminder(existingReminderEntity)
        cancelAlarm(existingReminderEntity)
        return existingReminderEntity
    }
    private fun cancelAlarm(existingAlarmReminderEntity: ReminderEntity) {
        val alarmId = existingAlarmReminderEntity.id!!.toInt()
        // Rebuilds the pending intent through the same call and with the same id that setAlarm
        // used, then passes it to AlarmManager.cancel.
        val pendingIntent = ReminderTimeCalculator.createReminderPendingIntent(
            serviceDirectory.application, alarmId
        )
        alarmManager.cancel(pendingIntent)
    }
    private fun dispatchRemindersData() {
        viewModelScope.launch {
            // Both repository reads run off the main thread. For that reason the result is sent
            // with postValue rather than by setting the value directly.
            withContext(Dispatchers.IO) {
                // Get a reference to the remindersRepository and Trigger loading reminders
                val alarmReminders = getAlarmReminders()
                val timerReminders = getTimerReminders()
                remindersUiLiveEvent.postValue(
                    RemindersUiEvent.ReminderListLoaded(
                        alarmReminderList = alarmReminders,
                        timerReminderList = timerReminders
                    )
                )
            }
        }
    }
    //Use cases
    fun start() {
        // Loads the lists before subscribing, so the screen gets data even if no event ever
        // arrives.
        dispatchRemindersData()
        registerEventBusReceivers()
    }
    fun stop() {
        // Clearing the flag lets the next start register the handlers again.
        isNMReminderEventBusRegistered = false
        eventBus.unRegisterReceiver(EVENT_BUS_REMINDER_RECEIVER_ID)
    }
    fun startNewTimer(unsavedTimerReminder: ReminderEntity) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Records the analytics event before the database write, so the event is logged
                // even if the save later fails.
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReminderTimer.AlarmCreateDone.key)

                //ViewModel Save Alarm into Database
                val savedReminderEntity = reminderManager.createReminder(
                    unsavedTimerReminder.reminderType,
                    unsavedTimerReminder.enabled,
                    unsavedTimerReminder.reminderCode,
                    unsavedTimerReminder.repeatType,
                    unsavedTimerReminder.description,
                    unsavedTimerReminder.intervalMillis,
                    unsavedTimerReminder.intervalType,
                    unsavedTimerReminder.createdTime,
                    unsavedTimerReminder.alarmFiringTime,
                    unsavedTimerReminder.timeZone
                )

                //Schedule new Alarm
                setAlarm(savedReminderEntity)
            }
            // Runs after withContext returns, on viewModelScope's main dispatcher, so the value
            // can be set directly. The dismiss event is sent only after the alarm has been
            // scheduled.
            timerConfigUiLiveEvent.value = TimerConfigUiEvent.TimerConfigDismiss
        }
    }
    fun timerSectionClick(isAutoType: Boolean) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val timerReminderEntity: ReminderEntity?
                if (isAutoType) {
                    // Automatic mode picks the first timer whose intervalType is AUTOMATIC.
                    // Otherwise the code picks the last timer whose intervalType is HIGH_GLUCOSE
                    // or LOW_GLUCOSE.
                    timerReminderEntity = getTimerReminders().firstOrNull {
                        (it.intervalType == GlucoseAlarmType.AUTOMATIC.value)
                    }
                } else {
                    timerReminderEntity = getTimerReminders().lastOrNull {
                        (it.intervalType == GlucoseAlarmType.HIGH_GLUCOSE.value
                            || it.intervalType == GlucoseAlarmType.LOW_GLUCOSE.value)
                    }
                }

                val timerUiBundle = Bundle()
                 // A match opens the timer editor in modify mode with that entity. No match opens
                 // it in add mode without an entity.
                 if (timerReminderEntity != null) {
                     timerUiBundle.putString("FIELD_TIMER_ACTION", "TIMER_ACTION_MODIFY")
                     timerUiBundle.putSerializable("FIELD_TIMER_ENTITY", timerReminderEntity)
                 }
                 else{
                     timerUiBundle.putString("FIELD_TIMER_ACTION", "TIMER_ACTION_ADD")
                 }
                remindersUiLiveEvent.postValue(RemindersUiEvent.AddTimerEvent(timerUiBundle))
            }
        }
    }
    /**
     * The timer is found by timerType, not by intervalType. When no automatic timer exists, the
     * function returns null and changes nothing. Otherwise it returns the same entity instance
     * after enabling or disabling it.
     */
    suspend fun toggleTimer(isON : Boolean) : ReminderEntity? = withContext(Dispatchers.IO) {
        //Check if Timer is already exist
        val defaultTimerEntity = getTimerReminders().firstOrNull {
            it.timerType == GlucoseAlarmType.AUTOMATIC
        }?: return@withContext null

        if(isON) enableReminder(defaultTimerEntity) else disableReminder(defaultTimerEntity)

        return@withContext defaultTimerEntity
    }
    fun updateExistingAlarm(alarmReminder: ReminderEntity, firingTimeChange: Boolean) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The record is saved every time. The alarm is re-registered only when the caller
                // reports that the firing time changed.
                val savedReminderEntity = reminderManager.saveReminder(alarmReminder)
                //Scheduling Alarm if and only if Firing Time Modified by user
                if (firingTimeChange) {
                    setAlarm(alarmReminder)
                }
            }
            alarmConfigUiLiveEvent.value = AlarmConfigUiEvent.AlarmConfigDismiss
        }
    }
    fun updateExistingTimer(timerReminder: ReminderEntity) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val savedReminderEntity = reminderManager.saveReminder(timerReminder)
                // Unlike updateExistingAlarm, a timer update always re-registers its alarm.
                setAlarm(timerReminder)
            }
            timerConfigUiLiveEvent.value = TimerConfigUiEvent.TimerConfigDismiss
        }
    }
    /**
     * Runs synchronously on the caller's thread and returns the repository's Boolean result.
     * enableReminder and disableReminder also save through this method.
     */
    fun saveReminder(reminder: ReminderEntity): Boolean {
        return reminderManager.saveReminder(reminder)
    }
    fun addNewAlarm(unsavedAlarmReminder: ReminderEntity) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReminderTimer.AlarmCreateDone.key)

                //ViewModel Save Alarm into Database
                val savedReminderEntity = reminderManager.createReminder(
                    unsavedAlarmReminder.reminderType,
                    unsavedAlarmReminder.enabled,
                    unsavedAlarmReminder.reminderCode,
                    unsavedAlarmReminder.repeatType,
                    unsavedAlarmReminder.description,
                    unsavedAlarmReminder.intervalMillis,
                    unsavedAlarmReminder.intervalType,
                    unsavedAlarmReminder.createdTime,
                    unsavedAlarmReminder.alarmFiringTime,
                    unsavedAlarmReminder.timeZone
                )

                //Schedule new Alarm
                setAlarm(savedReminderEntity)
            }
            alarmConfigUiLiveEvent.value = AlarmConfigUiEvent.AlarmConfigDismiss
        }
    }
    /**
     * Builds an entity with a null id and does not save it; nothing is stored until addNewAlarm
     * runs. The firing time defaults to ReminderTimeCalculator.getNextMinute().
     */
    fun startNewAlarm() {
        //Create Default Alarm Entity
        val alarmReminderEntity = ReminderEntity(null,
            reminderType = ReminderType.REMINDER.rawValue,
            reminderCode = ReminderType.REMINDER.rawValue,
            enabled = true,
            repeatType = 0,
            description = serviceDirectory.application.getString(R.string.myReminder),
            intervalMillis = 0,
            intervalType = 0,
            createdTime = Date(),
            alarmFiringTime = ReminderTimeCalculator.getNextMinute(),
            timeZone = Clock.defaultTimeZone().id
        )

        //Bundle Alarm Entity Data & Dispatch
        val alarmUiBundle = Bundle()
        alarmUiBundle.putString("FIELD_ALARM_REMINDER_ACTION", "ALARM_REMINDER_ACTION_ADD")
        alarmUiBundle.putSerializable("FIELD_ALARM_ENTITY", alarmReminderEntity)
        // Sets the value directly, so this method must be called on the main thread.
        remindersUiLiveEvent.value = RemindersUiEvent.AddAlarmEvent(alarmUiBundle)
    }
    fun onAlarmCancelClick() {
        // Only the alarm cancel path records analytics; onTimerCancelClick only dismisses.
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReminderTimer.AlarmCreateCancel.key)
        alarmConfigUiLiveEvent.value = AlarmConfigUiEvent.AlarmConfigDismiss
    }
    fun onTimerCancelClick() {
        timerConfigUiLiveEvent.value = TimerConfigUiEvent.TimerConfigDismiss
    }
    fun createTimerReminder(timerRemainingMillis: Int = 0,
                            description: String,
                            intervalType: Int = GlucoseAlarmType.AUTOMATIC.value): ReminderEntity {
        val currentTimeInMillis = TimeUtils.currentDateTime(AppCore.timeOsFunctions).millis
        val currentTime = Date(currentTimeInMillis)
        // The firing time is measured from now. For example, if now is 1,000,000 ms and
        // timerRemainingMillis is 300,000, the alarm fires at 1,300,000 ms. With the default of 0,
        // it fires at the current time.
        val alarmFiringTime = Date(currentTimeInMillis + timerRemainingMillis)
        val timeZone = Clock.defaultTimeZone().id
        val timerReminderEntity =
            ReminderEntity(
                reminderType = ReminderType.TIMER.rawValue,
                reminderCode = ReminderType.TIMER.rawValue,
                enabled = true,
                repeatType = 0,
                description = description,
                intervalMillis = timerRemainingMillis,
                intervalType = intervalType,
                createdTime = currentTime,
                alarmFiringTime = alarmFiringTime,
                timeZone = timeZone
            )
        // The entity has no id and has not been saved, so it must go through startNewTimer before
        // setAlarm can use it.
        return timerReminderEntity
    }
    /**
     * Changes the passed entity in place: it is re-enabled and restarted from now with the new
     * duration. Nothing is saved or scheduled here.
     */
    fun updateTimerReminder(timerEntity: ReminderEntity,
                            timerRemainingMillis: Int,
                            newDescription: String): ReminderEntity {
        val currentTimeInMillis = TimeUtils.currentDateTime(AppCore.timeOsFunctions).millis
        val currentTime = Date(currentTimeInMillis)
        val alarmFiringTime = Date(currentTimeInMillis + timerRemainingMillis)
        timerEntity.enabled = true
        timerEntity.intervalMillis = timerRemainingMillis
        timerEntity.createdTime = currentTime
        timerEntity.alarmFiringTime = alarmFiringTime
        timerEntity.description = newDescription
        return timerEntity
    }
    fun deleteReminder(reminder: ReminderEntity) : List<ReminderEntity> {
        // The record is deleted first and its alarm cancelled afterwards, using the id still held
        // in the entity. The list returned contains alarm reminders only, even when a timer was
        // deleted.
        reminderManager.deleteReminder(reminder)
        cancelAlarm(reminder)
        return getAlarmReminders()
    }
    fun disableGlucoseTimers() {
        // Matching timers are collected in a first pass and changed in a second pass over that
        // copy. Only timers whose timerType is HIGH_GLUCOSE or LOW_GLUCOSE are affected.
        val glucoseTimers = ArrayList<ReminderEntity>()
        val reminders = reminderManager.getRemindersByType(ReminderType.TIMER)
        reminders.forEach { entity ->
            if (entity.timerType == GlucoseAlarmType.HIGH_GLUCOSE
                || entity.timerType == GlucoseAlarmType.LOW_GLUCOSE
            ) {
                glucoseTimers.add(entity)
            }
        }
        glucoseTimers.forEach { entity ->
            entity.enabled = false
            // Each disabled timer is saved separately, on the caller's thread.
            reminderManager.saveReminder(entity)
        }
    }

    fun getAlarmReminders(): List<ReminderEntity> {
        // This and the next two getters query the repository on the calling thread.
        // dispatchRemindersData calls them from Dispatchers.IO.
        return reminderManager.getRemindersByType(ReminderType.REMINDER)
    }
    fun getAllReminders(): List<ReminderEntity> {
        return reminderManager.getAllReminders()
    }
    fun getTimerReminders(): List<ReminderEntity> {
        return reminderManager.getRemindersByType(ReminderType.TIMER)
    }
}
