/*
 * Backs the alarm configuration screens: it loads alarm configs from AppConfig into LiveData,
 * saves edited configs, and tells the alarm engine about each change through the event bus.
 * updateAlarm is the main write path. It persists the entity, posts the new value, sends the
 * engine event, starts the signal-loss awareness check, and then waits for the main view model's
 * unavailable-alarm check to finish. Whether the user knows about signal-loss alarms is kept in
 * two places: a SharedPreferences flag and an in-memory cache. Accepting the dialog enables the
 * signal-loss alarm and sets both.
 */
package com.renlalio.trident.app.ui.alarm.viewModel

import android.content.SharedPreferences

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.renlalio.trident.app.core.alarms.TridentMainViewModel
import com.renlalio.trident.app.core.alarms.model.PostNotificationRule
import com.renlalio.trident.app.core.appConfig.AlarmConfig
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.entities.AlarmConfigEntity
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.alarm.model.CFAlarmConfigModifiedEvent
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.util.NotificationUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import com.renlalio.trident.app.alarms.AlarmType

import com.renlalio.trident.app.banner.HomeScreenState

class AlarmConfigurationViewModel : ViewModel() {

    companion object {
        /**
         * This boolean is written true by updateFlagIfAtleastOneAlarmEnabled and
         * userAwareSignalLossAccept, and it is read by checkUserSignalLossAware; it defaults to
         * false when absent.
         */
        private const val PREFKEY_GLUCOSE_ALARM_USER_AWARE_SIGNAL_LOSS = "PREFKEY_GLUCOSE_ALARM_USER_AWARE_SIGNAL_LOSS"
    }

    /**
     * A single-shot event for the glucose setup screen, delivered through LiveEvent; the only case
     * is the request to show the signal-loss dialog.
     */
    sealed class AlarmSetupGlucoseEvent {
        object ShowSignalLossAwareDialog : AlarmSetupGlucoseEvent()
    }

    sealed class AlarmScreenNavCommand {
        object GotoLearnMore : AlarmScreenNavCommand()
    }

    // ============ Class Members ============

    private var userAwareSignalLoss: Boolean? = null
    /**
     * Set to true by userNavigateToChildScreen(); nothing in this class clears it.
     */
    var userNavigateToChildScreen = false
    /**
     * Both values are read from Bootstrapper when the view model is constructed, so Bootstrapper
     * must be set up before then.
     */
    private val preferences: SharedPreferences = Bootstrapper.sharedPreferences
    private val eventBus: EventBus = Bootstrapper.eventBus


    private val _alarmConfig: MutableLiveData<AlarmConfig?> = MutableLiveData()
    private val _allAlarmConfigurations: MutableLiveData<List<AlarmConfig>> = MutableLiveData()
    private val _alarmScreenNavigateLiveEvent: LiveEvent<AlarmScreenNavCommand> = LiveEvent()

    // ============ Properties ============
    val alarmScreenNavigateLiveEvent: LiveData<AlarmScreenNavCommand>
        get() = _alarmScreenNavigateLiveEvent

    // alarm setup glucose screen -------------------------------
    private val _alarmSetupGlucoseScreenLiveEvent: LiveEvent<AlarmSetupGlucoseEvent> = LiveEvent()
    val alarmSetupGlucoseScreenLiveEvent: LiveData<AlarmSetupGlucoseEvent> get() = _alarmSetupGlucoseScreenLiveEvent

    // ==========================================================================================================================
    // ======================================= PUBLIC =======================================================
    // ==========================================================================================================================

    fun loadAllAlarmConfigs() {
        // Runs in viewModelScope, so the load is cancelled when the view model is cleared; sorting
        // by alarmType gives observers a stable order.
        viewModelScope.launch {
            AppConfig.retrieveAlarmConfigAll()
                .sortedBy { it.alarmType }
                .apply {
                    _allAlarmConfigurations.postValue(this)
                }
        }
    }

    fun initCurrentAlarmConfig(alarmTypeValue: Int) {
        // Looks up the config on the caller's thread and posts null when no config exists for the
        // type.
        _alarmConfig.postValue(AppConfig.retrieveAlarmConfigForType(alarmTypeValue))
    }

    val alarmConfig: LiveData<AlarmConfig?>
        get() = _alarmConfig

    val allAlarmConfigurations: LiveData<List<AlarmConfig>>
        get() = _allAlarmConfigurations

    /**
     * Read from HomeScreenState on every access; the value is not cached.
     */
    val isMaskedMode: Boolean
        get() = HomeScreenState.isMaskedMode

    // ==========================================================================================================================
    // ======================================= PRIVATE =======================================================
    // ==========================================================================================================================

    private fun notifyAlarmEngineConfigChanged(newConfig: AlarmConfigEntity) {
        // Maps the alarm type to an engine code: low gives 1, fixed low gives 2, high gives 3 and
        // signal loss gives 4. Any other type yields null, which is still passed to sendEvent.
        val event = newConfig.alarmType.let {
            when {
                it == AlarmType.fixedLowGlucose.rawValue -> CFAlarmConfigModifiedEvent(2)
                it == AlarmType.lowGlucose.rawValue -> CFAlarmConfigModifiedEvent(1)
                it == AlarmType.highGlucose.rawValue -> CFAlarmConfigModifiedEvent(3)
                it == AlarmType.signalLoss.rawValue -> CFAlarmConfigModifiedEvent(4)
                else -> null
            }
        }
        eventBus.sendEvent(event)
    }

    /**
     * userAwareSignalLoss has three states: null means not yet read, false means read but not
     * aware, and true means aware. Only true skips the check and the IO launch.
     */
    private fun checkUserSignalLossAware() {
        if (userAwareSignalLoss == true) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            userAwareSignalLoss =
                preferences.getBoolean(PREFKEY_GLUCOSE_ALARM_USER_AWARE_SIGNAL_LOSS, false)
            if (userAwareSignalLoss == true) {
                return@launch
            }

            val signalLossConfig = AppConfig.retrieveAlarmConfigForType(AlarmType.signalLoss.rawValue)
            // If the signal-loss alarm is already enabled, awareness is set only in memory and the
            // preference is not written. Otherwise the dialog is requested. For example, with the
            // preference false and signal loss disabled, each call posts the dialog event again,
            // because the cache stays false.
            if (signalLossConfig?.enabled == true) {
                userAwareSignalLoss = true
            } else {
                _alarmSetupGlucoseScreenLiveEvent.postValue(AlarmSetupGlucoseEvent.ShowSignalLossAwareDialog)
            }
        }
    }

    // ==========================================================================================================================
    // ======================================= Callbacks from Views =======================================================
    // ==========================================================================================================================

    /**
     * Update alarm config
     */

    fun updateAlarm(alarmConfigEntity: AlarmConfigEntity, tridentMainViewModel: TridentMainViewModel) {
        AppConfig.updateAlarmConfig(alarmConfigEntity)
        _alarmConfig.postValue(AlarmConfig.from(alarmConfigEntity))

        // notify the alarm engine of the changed config
        notifyAlarmEngineConfigChanged(alarmConfigEntity)
        // The check is launched asynchronously, so it may still be running after updateAlarm
        // returns.
        checkUserSignalLossAware()
        val updateStatusBarJob = tridentMainViewModel.checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck)
        // Blocks the calling thread until the status-bar job completes, so updateAlarm returns
        // only after the unavailable-alarm check has finished.
        runBlocking {
            updateStatusBarJob.join()
        }
    }

    fun updateFlagIfAtleastOneAlarmEnabled() {
        if (NotificationUtils.hasAnyAlarmEnabled()) {
            // commit() writes synchronously on the calling thread. When no alarm is enabled,
            // neither the preference nor the cache changes.
            preferences.edit().putBoolean(PREFKEY_GLUCOSE_ALARM_USER_AWARE_SIGNAL_LOSS, true).commit()
            userAwareSignalLoss = true
        }
    }

    fun userAwareSignalLossAccept() {
        viewModelScope.launch(Dispatchers.IO) {
            val signalLossEntity = AppConfig.retrieveAlarmConfigForType(AlarmType.signalLoss.rawValue)
            // When no signal-loss config exists, nothing is saved and the awareness flag stays
            // unset. Otherwise the copy is enabled, persisted and announced with code 4, and only
            // then is the flag stored.
            if (signalLossEntity != null) {
                val newConfig = signalLossEntity.toAlarmConfigEntity().apply {
                    enabled = true
                }
                AppConfig.updateAlarmConfig(newConfig)
                notifyAlarmEngineConfigChanged(newConfig)

                preferences.edit().putBoolean(PREFKEY_GLUCOSE_ALARM_USER_AWARE_SIGNAL_LOSS, true).commit()
                userAwareSignalLoss = true
            }
        }
    }

    /**
     * A Kotlin class may declare a property and a function with the same name. This function is
     * the only writer of that property.
     */
    fun userNavigateToChildScreen() {
        userNavigateToChildScreen = true
    }
}
