package com.renlalio.trident.app.core.alarms

import android.Manifest
import android.annotation.TargetApi
import android.app.Application
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.media.AudioManager
import android.nfc.Tag
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import androidx.core.content.ContextCompat
import androidx.core.util.PatternsCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.alarm.BannerViewModel
import com.renlalio.trident.app.alarms.ErrorType
import com.renlalio.trident.app.banner.HomeScreenState
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import com.renlalio.trident.app.core.alarms.model.PostNotificationRule
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.events2.LoggedEvent
import com.renlalio.trident.app.frameworks.alarms.AlarmManager
import com.renlalio.trident.app.frameworks.alarms.events.AMAlarmNotifyEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMNoMeasurementEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorEndingEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWarmupCompleteEvent
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.eventbus.Event
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3ESACheckEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3RealtimeReadingEvent
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.help.HelpStageStore
import com.renlalio.trident.app.oscompatibility.OsCompatibilityStatus
import com.renlalio.trident.app.profile.form.CompatibilityHandler
import com.renlalio.trident.app.sensor.SensorEventHandler
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.services.analytics.keys.Properties
import com.renlalio.trident.app.services.notificationEvents.NMAlarmsUnavailableEvent
import com.renlalio.trident.app.services.notificationEvents.NMCategoryType
import com.renlalio.trident.app.services.notificationReceivers.PeriodicTaskReceiver
import com.renlalio.trident.app.services.notificationService.TridentNotificationsManager
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.ConsumableEvent
import com.renlalio.trident.app.ui.common.ScreenEvent
import com.renlalio.trident.app.upload.LibreViewManager
import com.renlalio.trident.app.upload.libreView.DNDDisableEvent
import com.renlalio.trident.app.upload.libreView.SensorTransitionFeatureEvent
import com.renlalio.trident.app.util.ConditionListComparator
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.NotificationUtils
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Constructor arguments are kept in private fields below, while the other collaborators are read
 * from Bootstrapper and ServiceDirectory while the instance is built, so those singletons must be
 * set up before this view model is created.
 */
class TridentMainViewModel(
    application: Application,
    dbListener: SensorEventHandler,
    appConfig: AppConfig,
    libreAccountManager: AccountManager,
    notificationUtils: NotificationUtils,
) : AndroidViewModel(application) {

    private val dbListener: SensorEventHandler = dbListener
    private val appConfig: AppConfig = appConfig
    private val libreAccountManager: AccountManager = libreAccountManager
    private val notificationUtils: NotificationUtils = notificationUtils
    private val TAG: String = TridentMainViewModel::class.java.name
    private val RECEIVER_ID_MAIN_VIEWMODEL = "RECEIVER_ID_MAIN_VIEWMODEL"

    /**
     * Holds the flag that tells the activity to open the compatibility screen; this class sets it
     * in several compatibility paths and reads it in postResumeOSCompatibilityCheck. The DND flags
     * are read through the TridentMainActivityManager type itself, not through this instance.
     */
    private val tridentMainActivityManager: TridentMainActivityManager = Bootstrapper.tridentMainActivityManager

    /**
     * Its helpStage decides whether a compatibility result came from the help flow, and it is
     * reset to Idle in most of those paths.
     */
    private val helpDataManager: HelpStageStore = HelpStageStore

    private val serviceDirectory: ServiceDirectory = ServiceDirectory.INSTANCE

    /**
     * Built on first use in getOSCompatibilityStatusFromServer, so creating the view model does
     * not build it.
     */
    private val getConfigHandler by lazy { CompatibilityHandler(serviceDirectory) }

    private val tridentNotificationsManager: TridentNotificationsManager = Bootstrapper.tridentNotificationsManager

    private val sharedPrefs: SharedPreferences = Bootstrapper.sharedPreferences

    private val postedAlarmsHandler: PostedAlarmsHandler = PostedAlarmsHandler(Bootstrapper.sensorEntityManager)

    private val appCore: AppCore = Bootstrapper.appCore

    /**
     * No replay and no buffer: with no collector an emitted menu state is dropped, and with
     * collectors emit suspends until each one has taken it.
     */
    private val _menuStateSharedFlow: MutableSharedFlow<ScreenEvent> = MutableSharedFlow()

    /**
     * A var because refreshSensorTerminatedLiveData swaps in a new instance; observers of the old
     * instance stay on it, so callers must fetch it again after a refresh.
     */
    private var _sensorTerminatedLiveData: MutableLiveData<ConsumableEvent<Boolean>> = MutableLiveData()

    // State flow for broadcasting TridentMain States
    private val _tridentMainActivityEvent = MutableStateFlow<ConsumableEvent<TridentMainActivityEvent>>(ConsumableEvent(TridentMainActivityEvent.WelcomeStart))

    private val eventBus: EventBus = Bootstrapper.eventBus

    /**
     * Takes the latest reading event from the bus handler and produces the list of failed alarm
     * conditions that checkAlarmUnavailableWork compares with the previous list.
     */
    private val alarmPermissionHandler: AlarmPermissionHandler = AlarmPermissionHandler(notificationUtils)

    private val alarmManager: AlarmManager = AlarmManager.getInstance()

    /**
     * Held only for the activity through the getter and setter; nothing else in this class reads
     * it.
     */
    private var currentScanBannerViewModel: BannerViewModel? = null

    /**
     * Each flag is set once its receiver is registered; nothing in this class reads them.
     */
    private var didRegisterSystemAudioChange = false
    private var didRegisterAudioVolumeChange = false
    private var didRegisterBluetoothAdapterChange = false
    private var didRegisterNotificationChannelChange = false
    private var didRegisterBatteryOptimizationChange = false

    /**
     * Also returned by getVolumeChangeIntentAction so other code can filter for the same
     * broadcast.
     */
    private val volumeChangeIntentAction: String = "android.media.VOLUME_CHANGED_ACTION"
    /**
     * True when notificationUtils reports the volume at its minimum; seeded in
     * registerVolumeChangeReceiver and refreshed on every volume broadcast. It is handed out
     * mutable, so outside code can also set it.
     */
    private val audioChangeFlow : MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * onReceive runs on the main thread and blocks it until the IO check finishes, so one ringer
     * mode change is fully processed before the next broadcast is delivered.
     */
    private val systemAudioChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            runBlocking {
                checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck).join()
            }
        }
    }

    /**
     * Only refreshes the minimum-volume flag; unlike most receivers here it does not run the
     * alarms unavailable check.
     */
    private val audioVolumeChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            getAudioChangeFlow().value = notificationUtils.isVolumeAtMinimum()
        }
    }

    /**
     * Only STATE_ON and STATE_OFF start a check; the turning-on and turning-off states, and a
     * missing extra read as ERROR, are ignored.
     */
    private val bluetoothAdapterChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED == intent?.action) {
                when (intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR
                )) {
                    BluetoothAdapter.STATE_ON -> {
                        runBlocking {
                            checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck).join()
                        }
                    }
                    BluetoothAdapter.STATE_OFF -> {
                        runBlocking {
                            checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck).join()
                        }
                    }
                }
            }
        }
    }

    /**
     * Fires when Do Not Disturb policy access is granted or revoked, and reruns the blocking
     * check.
     */
    private val dndPermissionAccessChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            runBlocking { checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck).join() }
        }
    }

    /**
     * Runs no alarms check; it hands the new exact alarm permission state to Bootstrapper with the
     * application context.
     */
    private val exactAlarmsPermissionAccessChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Bootstrapper.onExactAlarmPermissionChanged(serviceDirectory.application)
        }
    }

    /**
     * One receiver serves all four actions added in registerNotificationChannelChange.
     */
    private val notificationChannelChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            runBlocking { checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck).join() }
        }
    }

    /**
     * Registered for the power save whitelist change broadcast in
     * registerBatteryOptimizationChange.
     */
    private val batteryOptimizationChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The periodic agreements task is restarted only when the app is exempt from battery
            // optimization. The alarms unavailable check runs either way.
            if ((context.getSystemService(Context.POWER_SERVICE) as PowerManager)
                    .isIgnoringBatteryOptimizations(context.packageName)
            ) {
                PeriodicTaskReceiver.startPeriodicTaskAlarmManager(context)
            }

            runBlocking { checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck).join() }
        }
    }

    private val _alarmsUnavailableLiveEvent: MutableLiveData<AlarmConditionFailure> = MutableLiveData()

    /**
     * Created on first call to getMissedNotificationHandler.
     */
    private val missedNotificationHandler by lazy { MissedNotificationHandler() }

    // List of failed conditions from the last alarms unavailable check
    private var lastAuFailedList: List<AlarmConditionFailure> = emptyList()

    /**
     * isAuDND says whether DND makes alarms unavailable now; auDndHasBeenFixed is true only on the
     * check that found DND off after the dialog flag had been set, which is the check that resumes
     * dispatch.
     */
    private class AuDndInfo(val isAuDND: Boolean, val auDndHasBeenFixed: Boolean)

    /**
     * Receivers are registered before the first check, and the constructing thread is then blocked
     * until that check ends, so lastAuFailedList is filled and the DND state applied before the
     * activity reads any event.
     */
    init {
        registerSystemSoundChangeReceiver()
        registerBluetoothAdapterChangeReceiver()
        registerAlarmEventListener()
        registerDndAccessPermissionChange()
        registerExactAlarmsPermissionChange()
        registerVolumeChangeReceiver()
        registerNotificationChannelChange()
        registerBatteryOptimizationChange()

        val job = GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.IO) {
                runInitialConfiguration()
            }
        }
        // Blocks the caller, usually the main thread, until the first check is done.
        runBlocking { job.join() }
    }

    /**
     * Uses PostIfChangeFromLastCheck; since lastAuFailedList starts empty, any failure found here
     * counts as a change.
     */
    private suspend fun runInitialConfiguration() {
        checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck).join()
    }

    private fun registerSystemSoundChangeReceiver() {
        val systemAudioChangeFilter = IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION)
        // Registered not exported, so apart from the system only this app can deliver to it.
        ContextCompat.registerReceiver(
            requireApplication(),
            systemAudioChangeReceiver,
            systemAudioChangeFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        didRegisterSystemAudioChange = true
    }

    private fun registerVolumeChangeReceiver() {
        val audioVolumeFilter = IntentFilter(volumeChangeIntentAction)
        ContextCompat.registerReceiver(
            requireApplication(),
            audioVolumeChangeReceiver,
            audioVolumeFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        didRegisterAudioVolumeChange = true

        // Seeds the flag with the current volume before any broadcast arrives, and blocks until it
        // is read.
        val job = GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.IO) {
                audioChangeFlow.value = notificationUtils.isVolumeAtMinimum()
            }
        }
        runBlocking { job.join() }
    }

    private fun registerBatteryOptimizationChange() {
        // The action is given as a literal string; the receiver checks the exemption itself each
        // time it fires.
        val batteryFilter = IntentFilter("android.os.action.POWER_SAVE_WHITELIST_CHANGED")
        ContextCompat.registerReceiver(
            requireApplication(),
            batteryOptimizationChangeReceiver,
            batteryFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        didRegisterBatteryOptimizationChange = true
    }

    private fun registerBluetoothAdapterChangeReceiver() {
        val bluetoothFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        ContextCompat.registerReceiver(
            requireApplication(),
            bluetoothAdapterChangeReceiver,
            bluetoothFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        didRegisterBluetoothAdapterChange = true
    }

    private fun registerDndAccessPermissionChange() {
        val notificationPolicyFilter =
            IntentFilter(NotificationManager.ACTION_NOTIFICATION_POLICY_ACCESS_GRANTED_CHANGED)
        ContextCompat.registerReceiver(
            requireApplication(),
            dndPermissionAccessChangeReceiver,
            notificationPolicyFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    private fun registerExactAlarmsPermissionChange() {
        // The exact alarm permission broadcast exists only from API 31, the first level above R,
        // so older devices register nothing here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            val exactAlarmFilter =
                IntentFilter(android.app.AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED)
            ContextCompat.registerReceiver(
                requireApplication(),
                exactAlarmsPermissionAccessChangeReceiver,
                exactAlarmFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }

    /**
     * The channel, channel group and app block actions need API 28, so below P no receiver is
     * registered and such changes do not start a check.
     */
    @TargetApi(Build.VERSION_CODES.P)
    private fun registerNotificationChannelChange() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val notificationChannelFilter = IntentFilter()
            notificationChannelFilter.addAction(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED)
            notificationChannelFilter.addAction(NotificationManager.ACTION_NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED)
            notificationChannelFilter.addAction(NotificationManager.ACTION_NOTIFICATION_CHANNEL_GROUP_BLOCK_STATE_CHANGED)
            notificationChannelFilter.addAction(NotificationManager.ACTION_APP_BLOCK_STATE_CHANGED)
            ContextCompat.registerReceiver(
                requireApplication(),
                notificationChannelChangeReceiver,
                notificationChannelFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            didRegisterNotificationChannelChange = true
        }
    }

    /**
     * Registers for the base Event class, so every bus event reaches the handler, which picks out
     * the types it needs.
     */
    private fun registerAlarmEventListener() {
        // Register for Alarm Events
        eventBus.registerEvent(
            RECEIVER_ID_TRIDENT_MAIN_VIEWMODEL,
            Event::class.java,
            false
        ) { x -> registerAlarmEventListenerHandler(x) }
    }

    /**
     * Each of the three reading-related events is stored as the last reading and followed by a
     * blocking check on the thread that delivered it; other events are ignored.
     */
    private fun registerAlarmEventListenerHandler(x: Any?) {
        when (x) {
            is AMNoMeasurementEvent -> {
                alarmPermissionHandler.lastGlucoseReadingEvent = x
                runBlocking {
                    checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck).join()
                }
            }
            is MSLibre3RealtimeReadingEvent -> {
                alarmPermissionHandler.lastGlucoseReadingEvent = x
                runBlocking {
                    checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck).join()
                }
            }
            is MSLibre3ESACheckEvent -> {
                alarmPermissionHandler.lastGlucoseReadingEvent = x
                runBlocking {
                    checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck).join()
                }
            }
        }
    }

    fun getSensorTerminatedLiveData(): LiveData<ConsumableEvent<Boolean>> {
        return _sensorTerminatedLiveData
    }

    /**
     * Observers of the old LiveData get nothing posted to the new one; they must call
     * getSensorTerminatedLiveData again.
     */
    fun refreshSensorTerminatedLiveData() {
        _sensorTerminatedLiveData = MutableLiveData()
    }

    /**
     * A state flow keeps only its latest value, so a collector that is slow or absent sees just
     * the most recent request; tryEmit on it always succeeds. It starts with WelcomeStart.
     */
    fun getTridentMainActivityEvent(): Flow<ConsumableEvent<TridentMainActivityEvent>> = _tridentMainActivityEvent

    /**
     * Requests the activity acts on; object cases carry no data, class cases carry what the
     * activity needs to act.
     */
    sealed class TridentMainActivityEvent {
        object WelcomeStart : TridentMainActivityEvent()
        class CompatibilityStatusError(val errorMessage: String) : TridentMainActivityEvent()
        class UpdateCompatibilityScreen(
            val compatibilityStatus: OsCompatibilityStatus,
            val actionCode: Int,
            val calledFromTridentMainActivityOnResume: Boolean
        ) : TridentMainActivityEvent()
        object CompatibilityStatusCheckStarted : TridentMainActivityEvent()
        /**
         * Carries the callback the activity should invoke with each scanned tag.
         */
        class RegisterNfcListener(val onScan: (Tag) -> Unit) : TridentMainActivityEvent()
        object RemoveNfcListener : TridentMainActivityEvent()
        object EnableNfc : TridentMainActivityEvent()
        object DisableNfc : TridentMainActivityEvent()
        object SettleUiAtPostWelcome : TridentMainActivityEvent()
        object CheckPatchBootstrapEvent : TridentMainActivityEvent()
        object DisplayOSCompatibilityScreen : TridentMainActivityEvent()
        object RelaunchHelpCompatibilityScreen : TridentMainActivityEvent()
        object ShowAlarmsUnavailableDialog : TridentMainActivityEvent()
        object CancelAlarmsUnavailableDialog : TridentMainActivityEvent()
    }

    /**
     * Returns the launched job without waiting for it; every caller in this class joins it before
     * going on.
     */
    fun checkAlarmUnavailable(postNotificationRule: PostNotificationRule): Job =
        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.IO) { checkAlarmUnavailableWork(postNotificationRule) }
        }

    /**
     * The DND check runs first because it may clear the DND flags and resume dispatch, and its
     * result decides how the notification is posted. The notification is posted only for failed
     * conditions that differ from the last check's.
     */
    private suspend fun checkAlarmUnavailableWork(postNotificationRule: PostNotificationRule) {
        val isAuDND = checkAlarmUnavailableDND()
        val failedConditions = alarmPermissionHandler.verifyAlarmsPermissions()
        // first() needs a non-empty list from verifyAlarmsPermissions. Example: previous [A], now
        // [A, B], which differs and does not start with Success, so handleNewAuConditions runs; if
        // now [Success], nothing is posted, but the list is still stored, so a later [A] counts as
        // new.
        if (postNotificationRule == PostNotificationRule.PostIfChangeFromLastCheck
            && failedConditions.first() != AlarmConditionFailure.Success
            && ConditionListComparator.differs(lastAuFailedList, failedConditions)
        ) {
            handleNewAuConditions(isAuDND)
        }
        // Stored on every run whatever the rule, so the next comparison is against this check.
        lastAuFailedList = failedConditions
    }

    /**
     * Ids come from a counter locked on the companion object, so checks running at once on IO
     * threads get distinct ids; the first post uses 1000, the next 1001.
     */
    private fun postAuNotification(removeDnDNotification: Boolean) {
        val title = requireApplication().getString(R.string.alarms_unavailable_title)
        val msg = requireApplication().getString(R.string.alarms_unavailable_msg7)
        val notifyEvent = NMAlarmsUnavailableEvent(
            title,
            msg,
            NMCategoryType.AlarmsUnavailable,
            synchronized(TridentMainViewModel) { alarmUnavailableEventId++ },
            removeDnDNotification
        )
        eventBus.sendEvent(notifyEvent)
    }

    /**
     * Used when the alarms unavailable notification is already shown. Under DND it is posted again
     * unchanged; if DND was just cleared it is posted with the flag to remove the DND
     * notification; otherwise nothing is posted.
     */
    private fun handleRepresentAuNotification(isAuDND: AuDndInfo) {
        if (isAuDND.isAuDND) {
            postAuNotification(false)
            return
        }
        if (isAuDND.auDndHasBeenFixed) {
            postAuNotification(true)
        }
    }

    /**
     * With no such notification shown, it is posted, without the DND removal flag, whatever the
     * DND state.
     */
    private fun handleNewAuConditions(isAuDND: AuDndInfo) {
        val isAlarmUnavailablePresent = isAlarmUnavailablePresent()
        if (isAlarmUnavailablePresent) {
            handleRepresentAuNotification(isAuDND)
        } else {
            postAuNotification(false)
        }
    }

    /**
     * True while the notification with the id below is on the notification center.
     */
    private fun isAlarmUnavailablePresent(): Boolean {
        // The alarms unavailable notification is identified by its fixed id
        return tridentNotificationsManager.isAlarmIdOnNotificationCenter(1010)
    }

    /**
     * The cast fails with ClassCastException if the application is not a TridentMainApplication.
     */
    private fun requireApplication(): TridentMainApplication {
        return getApplication<Application>() as TridentMainApplication
    }

    /**
     * Blocks the caller until the purge has finished.
     */
    private fun deleteHistoricDBData() {
        val job = GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.IO) { deleteHistoricDBDataWork() }
        }
        runBlocking { job.join() }
    }

    private suspend fun deleteHistoricDBDataWork() {
        purgeHistoricDbData(this)
    }

    // The last menu state launch; each new one waits for it so states arrive in call order.
    private var lastMenuStateJob: Job? = null

    /**
     * The menu state is handed to every collector on IO; the caller, often the main thread that
     * the collectors run on, does not wait for it.
     */
    private fun emitMenuStateEvent(menuState: ScreenEvent) {
        // Captured before the launch so the new job waits on the previous one, not on itself.
        // Example: Cancel then Dismiss called back to back, so Dismiss's job joins Cancel's and
        // collectors see Cancel first.
        val previousJob = lastMenuStateJob
        val job = GlobalScope.launch(Dispatchers.IO) {
            previousJob?.join()
            withContext(Dispatchers.IO) { emitMenuStateWork(menuState) }
        }
        // The next call chains onto this job.
        lastMenuStateJob = job
    }

    private suspend fun emitMenuStateWork(menuState: ScreenEvent) {
        _menuStateSharedFlow.emit(menuState)
    }

    /**
     * Asks the activity to run its patch bootstrap check.
     */
    fun checkPatchBootstrapEvent() {
        _tridentMainActivityEvent.tryEmit(ConsumableEvent(TridentMainActivityEvent.CheckPatchBootstrapEvent))
    }

    /**
     * Runs on the IO thread of checkAlarmUnavailable. With DND on, dispatch is suspended and the
     * dialog is requested the first time the flag is set, or again when the activity reports it is
     * not showing. With DND off after it was on, saved sensor events are sent, flags reset,
     * dispatch resumed and the dialog cancelled.
     */
    private fun checkAlarmUnavailableDND(): AuDndInfo {
        // Alarms are unavailable if DND is enabled
        val isDndOn = notificationUtils.isAlarmsUnavailableDnd()
        // Called on every check, with DND on or off.
        LibreViewManager.updateUploadRecordsLimit()

        if (isDndOn) {
            // Suspend event bus notifications
            Bootstrapper.serviceAdaptor.suspend()

            // Flag for AlarmUnavailable DND and show dialog, if not already
            if (TridentMainActivityManager.showAUDND != true) {
                TridentMainActivityManager.showAUDND = true
                _tridentMainActivityEvent.tryEmit(ConsumableEvent(TridentMainActivityEvent.ShowAlarmsUnavailableDialog))
            } else {
                // Compared with false, so a null showing state does not ask for the dialog again.
                if (TridentMainActivityManager.isAUDNDShowing == false) {
                    _tridentMainActivityEvent.tryEmit(ConsumableEvent(TridentMainActivityEvent.ShowAlarmsUnavailableDialog))
                }
            }
        } else {
            // Resume Event Notification
            if (TridentMainActivityManager.showAUDND == true) {
                // Cleared so the comparison in checkAlarmUnavailableWork that follows treats any
                // failed condition as new.
                lastAuFailedList = emptyList()
                // We have just exited DND mode.
                if (TridentMainActivityManager.alarmsUnavailableSensorExpires > 0) {
                    val sensorStateValue = appCore.sensorState
                    // A null sensor state counts as not ended, so the ending event is still sent.
                    if (sensorStateValue?.state != SensorState.SensorStateValue.SENSOR_ENDED) {
                        eventBus.sendEvent(
                            AMSensorEndingEvent(
                                TridentMainActivityManager.alarmsUnavailableSensorExpires
                            )
                        )
                    }
                    TridentMainActivityManager.alarmsUnavailableSensorExpires = 0
                }

                val alarmsUnavailableSensorEnded = TridentMainActivityManager.alarmsUnavailableSensorEnded
                // The saved ended alarm is sent again with the current time in place of its own,
                // then cleared.
                if (alarmsUnavailableSensorEnded != null) {
                    eventBus.sendEvent(
                        AMAlarmNotifyEvent(
                            alarmsUnavailableSensorEnded.getNotifyType(),
                            alarmsUnavailableSensorEnded.getAlarmId(),
                            alarmsUnavailableSensorEnded.getCurrentReading(),
                            alarmsUnavailableSensorEnded.getTrend(),
                            AppClock.getCurrentTime(),
                            alarmsUnavailableSensorEnded.getLifeCount(),
                            true,
                            0
                        )
                    )
                    TridentMainActivityManager.alarmsUnavailableSensorEnded = null
                }

                if (TridentMainActivityManager.alarmsUnavailableSensorReadyUpdate) {
                    eventBus.sendEvent(AMSensorWarmupCompleteEvent())
                    TridentMainActivityManager.alarmsUnavailableSensorReadyUpdate = false
                }

                // Flags are cleared before dispatch resumes, so a check started by resumed events
                // takes the DND-off path without sending the saved events again.
                TridentMainActivityManager.alarmsUnavailableDNDFirst = false
                TridentMainActivityManager.showAUDND = false

                Bootstrapper.serviceAdaptor.resume()
                AlarmManager.getInstance().resume()

                _tridentMainActivityEvent.tryEmit(ConsumableEvent(TridentMainActivityEvent.CancelAlarmsUnavailableDialog))

                Bootstrapper.eventBus.sendEvent(DNDDisableEvent())

                // The only path that reports auDndHasBeenFixed as true.
                return AuDndInfo(isDndOn, true)
            }
        }
        return AuDndInfo(isDndOn, false)
    }

    fun disableNfc() {
        _tridentMainActivityEvent.tryEmit(ConsumableEvent(TridentMainActivityEvent.DisableNfc))
    }

    fun enableNfc() {
        _tridentMainActivityEvent.tryEmit(ConsumableEvent(TridentMainActivityEvent.EnableNfc))
    }

    fun getCurrentScanBannerViewModel(): BannerViewModel? {
        return currentScanBannerViewModel
    }

    fun setCurrentScanBannerViewModel(currentScanBannerViewModel: BannerViewModel?) {
        this.currentScanBannerViewModel = currentScanBannerViewModel
    }

    fun getVolumeChangeIntentAction(): String {
        return volumeChangeIntentAction
    }

    /**
     * Returned mutable, so callers can both observe and set the flag.
     */
    fun getAudioChangeFlow(): MutableStateFlow<Boolean> {
        return audioChangeFlow
    }

    fun trackOrderSensorUrl() {
        val tmpOrderSensorUrl =
            this.appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.OrderSensorsUrl.toString())
        val orderSensorUrl: String? = tmpOrderSensorUrl as? String
        orderSensorUrl?.let {
            if (PatternsCompat.WEB_URL.matcher(it).matches()) {
                val urlString = if (it.startsWith("http://") || it.startsWith("https://")) it else "https://$it"
                emitMenuStateEvent(ScreenEvent.UpdateOrderSensor(urlString))
            } else {
                emitMenuStateEvent(ScreenEvent.Refresh)
            }

        } ?: emitMenuStateEvent(ScreenEvent.Refresh)
    }

    /**
     * Returns nothing; it records the account type property as FALSE and emits Cancel.
     */
    fun isAccountless() {
        ServiceDirectory.INSTANCE.analyticsManager.property(
            Properties.AccountType.TRUE_ACCOUNT.key,
            "FALSE"
        )
        emitMenuStateEvent(ScreenEvent.Cancel)
    }

    /**
     * Emits Cancel and then Dismiss, in that order, through the job chain.
     */
    fun wasLoggedOut() {
        isAccountless()
        emitMenuStateEvent(ScreenEvent.Dismiss)
    }

    /**
     * Records the account type property as TRUE and emits Confirm.
     */
    fun wasLoggedIn() {
        ServiceDirectory.INSTANCE.analyticsManager.property(
            Properties.AccountType.TRUE_ACCOUNT.key,
            "TRUE"
        )
        emitMenuStateEvent(ScreenEvent.Confirm)
    }

    /**
     * With a stored status the transition is handled at once on the calling thread. Without one
     * the work is posted to the main dispatcher, where it reads the key again; if still missing,
     * -1 takes the non-zero else branch, which sends nothing.
     */
    fun trackServerStatus() {
        val serverStatusValue = sharedPrefs.getInt("SERVER_STATUS_KEY", -1)
        if (serverStatusValue != -1) { // -1 means no value
            sensorTransitionServerStatus(serverStatusValue)
        } else {
            // Not joined: the caller is on the main thread that runs this work.
            val job = GlobalScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.Main) {
                    trackServerStatusWork()
                }
            }
        }
    }

    private fun trackServerStatusWork() {
        sensorTransitionServerStatus(sharedPrefs.getInt("SERVER_STATUS_KEY", -1))
    }

    /**
     * Status 0 runs the sensor-ended path and emits Close; 20 runs the sensor-started path and
     * emits Back; any other non-zero value sends nothing. Both handled paths send a
     * SensorTransitionFeatureEvent carrying the status.
     */
    internal fun sensorTransitionServerStatus(serverStatusValue: Int) {
       if (serverStatusValue != 0) {
            when (serverStatusValue) {
                20 -> {
                    // The upload failure event is sent only while STATUS_TWENTY_PREF is 0 or
                    // absent; the started path runs either way.
                    if (sharedPrefs.getLong(
                            "STATUS_TWENTY_PREF",
                            0L
                        ) == 0L
                    ) {
                        val uploadFailureEvent = LoggedEvent(
                            "1446",
                            1446,
                            ErrorType.NewYuUploadFailure.rawValue,
                            true
                        )
                        eventBus.sendEvent(uploadFailureEvent)
                    }
                    DeviceInfo.handleSensorStarted()
                    Bootstrapper.eventBus.sendEvent(SensorTransitionFeatureEvent(serverStatusValue))
                    emitMenuStateEvent(ScreenEvent.Back)
                }
                else -> {
                    "Server status was received: $serverStatusValue.toString()"
                }
            }
        } else {
            DeviceInfo.handleSensorEnded()
            Bootstrapper.eventBus.sendEvent(SensorTransitionFeatureEvent(serverStatusValue))
            emitMenuStateEvent(ScreenEvent.Close)
        }
    }

    fun shouldToggleDrawer() {
        emitMenuStateEvent(ScreenEvent.Submit)
    }

    /**
     * Emits the menu state that updates the user name shown in the drawer.
     */
    fun updateDrawerUsername() {
        emitMenuStateEvent(ScreenEvent.Skip)
    }

    fun checkDrawerMenuItem(menuItem: ScreenEvent.MenuSelected) {
        emitMenuStateEvent(menuItem)
    }

    fun unlockNavigationView() {
        emitMenuStateEvent(ScreenEvent.Next)
    }

    fun lockNavigationView() {
        emitMenuStateEvent(ScreenEvent.Continue)
    }

    fun getMenuStateSharedFlow(): Flow<ScreenEvent> {
        return _menuStateSharedFlow
    }

    fun isPostSetup(): Boolean =
        libreAccountManager.isOnboardingComplete()

    /**
     * Saves the status, applies the subscriptions and then asks the activity to update the screen.
     * During active onboarding, sign-in completion stands in for post-setup; otherwise the general
     * onboarding flag is used.
     */
    private fun updateCompatibilityStatus(compatibleOsStatus: CompatibilityHandler.CompatibilityResult.Compatible) {
        OsCompatibilityStatus.saveStatus(
            compatibleOsStatus.compatibilityStatus,
            compatibleOsStatus.actionCode
        )
        updateSubscriptions(compatibleOsStatus.compatibilityStatus)
        val isPostSetup =
            if (Bootstrapper.getOnboardingState().isOnboardingActive()) libreAccountManager.isSignInOnboardingComplete() else isPostSetup()
        _tridentMainActivityEvent.tryEmit(
            ConsumableEvent(
                TridentMainActivityEvent.UpdateCompatibilityScreen(
                    compatibleOsStatus.compatibilityStatus,
                    compatibleOsStatus.actionCode,
                    isPostSetup
                )
            )
        )
    }

    /**
     * INCOMPATIBLE turns off the database listener, app core, notification and alarm
     * subscriptions. Otherwise the first three are registered only when missing, so repeated
     * results do not add them twice, while the alarm manager is subscribed and resumed on every
     * call.
     */
    private fun updateSubscriptions(compatibilityStatus: OsCompatibilityStatus) {
        if (compatibilityStatus == OsCompatibilityStatus.INCOMPATIBLE) {
            dbListener.unregisterDbListener()
            appCore.unsubscribeFromEventBus()
            Bootstrapper.tridentNotificationsManager.unregisterNotificationBusEvents()
            alarmManager.unSubscribeEvents()
        } else {
            // Compatible or warning
            if (!dbListener.isDbListenerRegistered()) {
                dbListener.registerEvents()
                dbListener.registerRxEvents()
            }
            if (!eventBus.isReceiverRegistered("RECEIVER_ID_APP_CORE")) {
                appCore.subscribeToEventBus()
            }
            if (!eventBus.isReceiverRegistered("NMAlarmsUnavailableEventID")) {
                Bootstrapper.tridentNotificationsManager
                    .registerNotificationBusEvents()
            }
            alarmManager.subscribeEvents()
            alarmManager.resume()
        }
    }

    /**
     * The request runs on IO and results are collected in GlobalScope, so they arrive after this
     * call returns. A Failure result, or an exception thrown upstream or inside onEach, emits
     * CompatibilityStatusError to the activity.
     */
    fun getOSCompatibilityStatusFromServer(
        callFromTridentMainActivityOnResume: Boolean,
        isCalledFromHelpMenu: Boolean,
        countryCode: String,
        appVersion: String,
        phoneModel: String,
        manufacturer: String
    ) {
        getConfigHandler.getCompatibility(countryCode, appVersion, phoneModel, manufacturer)
            .flowOn(Dispatchers.IO)
            .onEach { result ->
                if (result is CompatibilityHandler.CompatibilityResult.Failure) {
                    _tridentMainActivityEvent.tryEmit(
                        ConsumableEvent(TridentMainActivityEvent.CompatibilityStatusError(result.errorMessage))
                    )
                } else if (result is CompatibilityHandler.CompatibilityResult.Compatible) {
                    TridentMainActivityManager.isOSCompatibilityStatusUpdateNeeded = false
                    val previousStatus = OsCompatibilityStatus.storedStatus
                    val previousActionCode = OsCompatibilityStatus.actionCode
                    // No status stored yet: save it, and after setup and outside the help flow ask
                    // for the compatibility screen.
                    if (previousStatus == null) {
                        updateCompatibilityStatus(result)
                        if (isPostSetup() && !isCalledFromHelpMenu) {
                            tridentMainActivityManager.startOSCompatibilityFragmentFromTridentMainActivity = true
                            _tridentMainActivityEvent.tryEmit(ConsumableEvent(TridentMainActivityEvent.DisplayOSCompatibilityScreen))
                        }
                    } else if (isCalledFromHelpMenu) {
                        // Only the OSCompatibility help stage records the analytics event and may
                        // relaunch; other stages save the status and, if the previous one was
                        // INCOMPATIBLE, run a blocking alarms check.
                        if (helpDataManager.helpStage == HelpStageStore.HelpStage.OSCompatibility) {
                            val bundle = Bundle()
                            bundle.putString("origin", "help")
                            bundle.putString("status", "untested")
                            ServiceDirectory.INSTANCE.analyticsManager
                                .event(AnalyticsKeys.AlarmUpdates.ViewCompatibility.key, bundle)
                            if (callFromTridentMainActivityOnResume) {
                                // Relaunches when the status changed, or when it is INCOMPATIBLE
                                // even if unchanged; otherwise the status is saved and the screen
                                // updated in place.
                                if (previousStatus != result.compatibilityStatus || result.compatibilityStatus == OsCompatibilityStatus.INCOMPATIBLE) {
                                    OsCompatibilityStatus.saveStatus(result.compatibilityStatus, result.actionCode)
                                    updateSubscriptions(result.compatibilityStatus)
                                    tridentMainActivityManager.startOSCompatibilityFragmentFromTridentMainActivity = true
                                    helpDataManager.helpStage = HelpStageStore.HelpStage.Idle
                                    _tridentMainActivityEvent.tryEmit(ConsumableEvent(TridentMainActivityEvent.RelaunchHelpCompatibilityScreen))
                                } else {
                                    updateCompatibilityStatus(result)
                                }
                            } else {
                                updateCompatibilityStatus(result)
                            }
                        } else {
                            updateCompatibilityStatus(result)
                            // Runs after updateCompatibilityStatus has reapplied subscriptions, so
                            // the check sees the new state.
                            if (previousStatus == OsCompatibilityStatus.INCOMPATIBLE) {
                                runBlocking {
                                    checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck).join()
                                }
                            }
                        }
                    } else {
                        // Outside the help flow the status is always saved and the help stage
                        // reset before deciding whether to show the screen.
                        OsCompatibilityStatus.saveStatus(result.compatibilityStatus, result.actionCode)
                        updateSubscriptions(result.compatibilityStatus)
                        helpDataManager.helpStage = HelpStageStore.HelpStage.Idle
                        // Same status and action code, and not INCOMPATIBLE: the screen is shown
                        // only under the onboarding test below; any other result always asks for
                        // the screen.
                        if (previousStatus == result.compatibilityStatus && result.compatibilityStatus != OsCompatibilityStatus.INCOMPATIBLE &&
                            previousActionCode == result.actionCode
                        ) {
                            // && binds tighter than ||, so this reads as (onboarding active and
                            // screen-shown null) or screen-shown false, and in either case sign-in
                            // or accountless onboarding must be complete.
                            if ((Bootstrapper.getOnboardingState().isOnboardingActive() &&
                                        Bootstrapper.getOnboardingState().getCompatibilityScreenShown() == null ||
                                        Bootstrapper.getOnboardingState().getCompatibilityScreenShown() == false) &&
                                (libreAccountManager.isSignInOnboardingComplete() ||
                                        libreAccountManager.isAccountlessOnboardingComplete())
                            ) {
                                tridentMainActivityManager.startOSCompatibilityFragmentFromTridentMainActivity = true
                                _tridentMainActivityEvent.tryEmit(ConsumableEvent(TridentMainActivityEvent.DisplayOSCompatibilityScreen))
                            }
                        } else {
                            tridentMainActivityManager.startOSCompatibilityFragmentFromTridentMainActivity = true
                            _tridentMainActivityEvent.tryEmit(ConsumableEvent(TridentMainActivityEvent.DisplayOSCompatibilityScreen))
                        }
                    }
                }
            }
            .catch { e ->
                val errorMessage = DeviceInfo.getErrorMessage(e) ?: "CompatibilityStatusFromServer Unknown Error"
                Logger.error("TridentMainViewModel", "getOSCompatibilityStatusFromServer Error $errorMessage")
                _tridentMainActivityEvent.tryEmit(ConsumableEvent(TridentMainActivityEvent.CompatibilityStatusError(errorMessage)))
            }
            .launchIn(GlobalScope)
    }

    fun clearOSCompatibilityFragmentStartedFromHelpMenu() {
        helpDataManager.helpStage = HelpStageStore.HelpStage.Idle
    }

    fun registerNfcListener(onScan: (Tag) -> Unit) {
        _tridentMainActivityEvent.tryEmit(ConsumableEvent(TridentMainActivityEvent.RegisterNfcListener(onScan)))
    }

    fun unregisterNfcListener() {
        _tridentMainActivityEvent.tryEmit(ConsumableEvent(TridentMainActivityEvent.RemoveNfcListener))
    }

    fun isCompatibilityCheckEnabled() = OsCompatibilityStatus.isCompatibilityCheckEnabled

    fun isOSCompatibilityRequestShouldNotBeFetched() = tridentMainActivityManager.isOSCompatibilityRequestShouldNotBeFetched

    /**
     * Returns whether a compatibility status has been stored
     */
    fun isCompatibilityStatusSet() = OsCompatibilityStatus.storedStatus != null

    /**
     * Does nothing when the compatibility check is disabled. After setup, a help-menu call
     * announces the check start unless the activity already opened the screen, and a non-help call
     * resets the help stage. Before setup, it fetches only while onboarding is active.
     */
    fun postResumeOSCompatibilityCheck(isCalledFromHelpMenu: Boolean) {
        if (isCompatibilityCheckEnabled()) {
            if (isPostSetup()) {
                if (isCalledFromHelpMenu) {
                    if (!osCompatibilityFragmentStartedFromTridentMainActivity()) {
                        this.compatibilityStatusCheckStarted()
                    }
                } else {
                    this.clearOSCompatibilityFragmentStartedFromHelpMenu()
                }
                // Fetches unless the activity already opened the screen, but still fetches when an
                // update is flagged or onboarding is active.
                if (!this.osCompatibilityFragmentStartedFromTridentMainActivity() ||
                    TridentMainActivityManager.isOSCompatibilityStatusUpdateNeeded ||
                    Bootstrapper.getOnboardingState().isOnboardingActive()
                ) {
                    getOSCompatibilityStatusFromServer(
                        true,
                        isCalledFromHelpMenu,
                        DeviceInfo.getCountryCode(),
                        "3.6.4.11771",
                        Build.MODEL,
                        Build.MANUFACTURER
                    )
                }
            } else {
                if (Bootstrapper.getOnboardingState().isOnboardingActive()) {
                    getOSCompatibilityStatusFromServer(
                        true,
                        isCalledFromHelpMenu,
                        DeviceInfo.getCountryCode(),
                        "3.6.4.11771",
                        Build.MODEL,
                        Build.MANUFACTURER
                    )
                }
            }
        }
    }

    fun isMaskedMode() = HomeScreenState.isMaskedMode

    fun isAutoDismissAlarm() = HomeScreenState.autoDismissAlarm

    fun unRegisterReceiver() {
        // Un Register Receiver
        eventBus.unRegisterReceiver(RECEIVER_ID_MAIN_VIEWMODEL)
    }

    fun osCompatibilityFragmentStartedFromTridentMainActivity() =
        tridentMainActivityManager.startOSCompatibilityFragmentFromTridentMainActivity

    /**
     * Sets the flag read by osCompatibilityFragmentStartedFromTridentMainActivity and by
     * postResumeOSCompatibilityCheck.
     */
    fun startOSCompatibilityFragmentFromTridentMainActivity(shouldStart: Boolean) {
        tridentMainActivityManager.startOSCompatibilityFragmentFromTridentMainActivity = shouldStart
    }

    fun compatibilityStatusCheckStarted() {
        _tridentMainActivityEvent.tryEmit(ConsumableEvent(TridentMainActivityEvent.CompatibilityStatusCheckStarted))
    }

    /**
     * Purges only when the account manager reports a changed account, and blocks until the purge
     * is done.
     */
    fun deleteHistoricReadings() {
        if (libreAccountManager.hasAccountChanged()) {
            System.gc()
            deleteHistoricDBData()
        }
    }

    // The lazy property's own private getter takes the plain JVM name.
    @JvmName("missedNotificationHandlerInstance")
    fun getMissedNotificationHandler() = missedNotificationHandler

    fun getAlarmsUnavailableLiveEvent(): LiveData<AlarmConditionFailure> = _alarmsUnavailableLiveEvent

    fun getPostedAlarmsHandler() = postedAlarmsHandler

    fun getAlarmManager() = alarmManager

    /**
     * Stores the class on the shared manager; null is accepted.
     */
    fun setLastScreen(clazz: Class<*>?) {
        TridentMainActivityManager.lastScreenValue = clazz
    }

    fun settleUiAtPostWelcome() {
        _tridentMainActivityEvent.tryEmit(ConsumableEvent(TridentMainActivityEvent.SettleUiAtPostWelcome))
    }

    /**
     * The counter is shared by every instance, so notification ids keep rising across view model
     * instances in one process.
     */
    companion object {
        /**
         * Id used to register the bus listener in registerAlarmEventListener.
         */
        private const val RECEIVER_ID_TRIDENT_MAIN_VIEWMODEL = "ReceiverIdTridentMainViewModel"
        private var alarmUnavailableEventId: Int = 1000
    }
}
