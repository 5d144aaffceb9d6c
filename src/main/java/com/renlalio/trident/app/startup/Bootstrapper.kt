/*
 * Lazily creates and holds the app's shared services, managers and view-model factories as one
 * process-wide singleton, and starts the app's start-up work as soon as the object is first
 * touched. Creating the object launches initJob on GlobalScope, which installs Conscrypt,
 * initialises Joda time, clears the event bus, runs startUpApp and then subscribes the sensor and
 * core handlers. A sensor's end time is kept as epoch milliseconds under SENSOR_ENDING_AT in
 * shared preferences: setSensorEndingAt writes it, and isSensorActive reads it to decide whether
 * startForegroundService may start MobileManagerService. Time, time-zone and locale broadcasts are
 * received through receivers registered during start-up.
 */
package com.renlalio.trident.app.startup

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.media.AudioManager
import android.os.PowerManager

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.sensor.SensorEventHandler
import com.renlalio.trident.app.alarms.detection.SensorRepository
import com.renlalio.trident.app.alarms.detection.UploadQueueRepository
import com.renlalio.trident.app.core.alarms.MissedNotificationHandler
import com.renlalio.trident.app.core.alarms.TridentMainViewModel
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.managers.ApplicationStateManager
import com.renlalio.trident.app.core.state.AppCorePref
import com.renlalio.trident.app.core.state.CorePreferences
import com.renlalio.trident.app.alarms.ErrorType
import com.renlalio.trident.app.events2.LoggedEvent
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.account.LibreAccountLoginHandler
import com.renlalio.trident.app.account.PasswordRecoverHandler
import com.renlalio.trident.app.agreements.AgreementsManager
import com.renlalio.trident.app.alarm.HomeFragmentViewModel
import com.renlalio.trident.app.alarm.BannerViewModel
import com.renlalio.trident.app.nutrition.settings.NutritionSettings
import com.renlalio.trident.app.reminders.alarms.ReminderAlarmScheduler
import com.renlalio.trident.app.oscompatibility.viewmodel.OsCompatibilityViewModel
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.ui.startup.viewmodel.StartupViewModel
import com.renlalio.trident.app.frameworks.alarms.AlarmManager
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.core.AppTimer
import com.renlalio.trident.app.frameworks.eventbus.Event
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.frameworks.mobileservices.ServiceAdaptor
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.services.MediaSoundManager
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.labeling.LabelingUtil
import com.renlalio.trident.app.services.mobileService.MobileManagerService
import com.renlalio.trident.app.services.notificationService.LocaleChangedReceiver
import com.renlalio.trident.app.services.notificationService.TridentNotificationsManager
import com.renlalio.trident.app.ui.common.ContextStringProvider
import com.renlalio.trident.app.ui.agreements.data.AgreementsDataStore
import com.renlalio.trident.app.ui.common.StringProvider
import com.renlalio.trident.app.upload.LibreViewManager
import com.renlalio.trident.app.upload.libreView.AppLaunchEvent
import com.renlalio.trident.app.upload.libreView.LibreviewUploadDataListener
import com.renlalio.trident.app.util.AlarmPrefsChecker
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.Clock
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.addMinutes
import com.renlalio.trident.app.util.withFields

import java.security.Security
import java.util.Date

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import net.danlew.android.joda.JodaTimeAndroid

import org.conscrypt.Conscrypt

object Bootstrapper : BootstrapStep, ShallowSensorCache {

    /**
     * Log tag built from the object's own class name.
     */
    private val TAG: String = this.javaClass.name

    val appCore: AppCore by lazy { AppCore }

    val serviceAdaptor: ServiceAdaptor by lazy { ServiceAdaptor.getInstance() }

    init {
        // Runs once per process, when the object is first initialised, so the fixed version string
        // is logged a single time.
        Logger.diagnoseLog(TAG, "Software Full Version :  " + "3.3.1.9109")
    }

    /**
     * Created eagerly when the object is initialised. A partial wake lock keeps the CPU running
     * with the screen off. It is only ever acquired with a timeout in acquireWakeLock, so it
     * releases itself when the timeout ends.
     */
    private val wakeLock = TridentMainApplication.application.getSystemService(
        PowerManager::class.java
    )
        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "freestyleLibre3::Bootstrapper")

    @JvmField
    var virtualSensorUsed: Boolean = false
    var isAlarmEngineReset: Boolean = false

    val alarmManager: AlarmManager by lazy { AlarmManager.getInstance() }

    val notificationManager: NotificationManager by lazy {
        TridentMainApplication
            .application
            .getSystemService(
                NotificationManager::class.java
            )
    }

    val appConfig: AppConfig by lazy { AppConfig }

    /**
     * appStateManager depends on this preference store, so the first read of appStateManager also
     * creates the AppCorePref.
     */
    val appCorePrefs: CorePreferences by lazy { AppCorePref(TridentMainApplication.application) }
    val appStateManager: ApplicationStateManager by lazy { ApplicationStateManager(appCorePrefs) }

    val eventBus: EventBus by lazy { EventBus.getInstance() }

    val labelingUtil: LabelingUtil by lazy { LabelingUtil }

    val mediaSoundManager: MediaSoundManager by lazy { MediaSoundManager() }

    val missedNotificationHandler: MissedNotificationHandler by lazy { MissedNotificationHandler() }

    val notificationUtils: NotificationUtils by lazy { NotificationUtils }

    val resourceProvider: StringProvider by lazy { ContextStringProvider(TridentMainApplication.application) }

    val serviceDirectory by lazy {
        ServiceDirectory(TridentMainApplication.application)
    }

    val settingsUiManager: NutritionSettings by lazy { NutritionSettings }

    /**
     * Backing store for the SENSOR_ENDING_AT value shared by setSensorEndingAt and isSensorActive.
     */
    val sharedPreferences: SharedPreferences by lazy { DeviceInfo.PrefsHolder().sharedPrefs }

    val tridentNotificationsManager: TridentNotificationsManager by lazy {
        TridentNotificationsManager(
            TridentMainApplication.application
        )
    }

    private val databaseListener: SensorEventHandler by lazy { SensorEventHandler }

    val tridentMainActivityManager: TridentMainActivityManager by lazy { TridentMainActivityManager }

    val libreAccountManager: AccountManager by lazy { AccountManager }

    val agreementsManager: AgreementsManager by lazy { AgreementsManager }

    val agreementsDataStore: AgreementsDataStore by lazy { AgreementsDataStore }

    fun getOnboardingState(): OnboardingState = OnboardingState

    val startUpManager: StartUpNavigator by lazy { StartUpNavigator }

    /**
     * Built from four other lazy members; the first access also creates any of them not yet built.
     */
    val loginHandler: LibreAccountLoginHandler by lazy {
        LibreAccountLoginHandler(
            serviceDirectory,
            agreementsManager,
            libreAccountManager,
            startUpManager
        )
    }

    internal val passwordRecoverHandler: PasswordRecoverHandler by lazy { PasswordRecoverHandler(
        serviceDirectory
    ) }

    /**
     * isAssignableFrom matches when the requested class is HomeFragmentViewModel or one of its
     * supertypes; each call builds a new instance, and any other class throws
     * IllegalArgumentException.
     */
    val homeFragmentViewModelFactory : ViewModelProvider.Factory by lazy {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T: ViewModel> create(modelClass: Class<T>): T {
                if(modelClass.isAssignableFrom(HomeFragmentViewModel::class.java)) {
                    return HomeFragmentViewModel() as T
                } else {
                    throw IllegalArgumentException("ViewModel not a match for HomeFragmentViewModel")
                }
            }
        }
    }


    /**
     * Same matching rule as the home factory; each BannerViewModel gets the application context.
     */
    val scanBannerViewModelFactory : ViewModelProvider.Factory by lazy {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T: ViewModel> create(modelClass: Class<T>): T {
                if(modelClass.isAssignableFrom(BannerViewModel::class.java)) {
                    return BannerViewModel(TridentMainApplication.application) as T
                } else {
                    throw IllegalArgumentException("ViewModel not a match for ScanBannerViewModel")

                }
            }
        }
    }

    /**
     * Single instance held by this object, so it lives as long as the process does.
     */
    private val tridentMainViewModel:TridentMainViewModel by lazy { TridentMainViewModel(
        TridentMainApplication.application,
        databaseListener,
        appConfig,
        libreAccountManager,
        notificationUtils
    ) }

    /**
     * Unlike the other factories, this one hands back the same cached tridentMainViewModel on
     * every create, so every ViewModelProvider that uses it shares one view model.
     */
    val tridentMainViewModelFactory: ViewModelProvider.Factory by lazy {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T: ViewModel> create(modelClass: Class<T>): T {
                if(modelClass.isAssignableFrom(TridentMainViewModel::class.java)) {
                    return tridentMainViewModel as T
                } else {
                    throw IllegalArgumentException("ViewModel not a match for TridentMainViewModel")
                }
            }
        }
    }

    val osCompatibilityViewModelFactory: ViewModelProvider.Factory by lazy {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T: ViewModel> create(modelClass: Class<T>): T {
                if(modelClass.isAssignableFrom(OsCompatibilityViewModel::class.java)) {
                    return OsCompatibilityViewModel() as T
                } else {
                    throw IllegalArgumentException("ViewModel not a match for OSCompatibilityViewModel")
                }
            }
        }
    }

    val startUpViewModelFactory: ViewModelProvider.Factory by lazy {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T: ViewModel> create(modelClass: Class<T>): T {
                if(modelClass.isAssignableFrom(StartupViewModel::class.java)) {
                    return StartupViewModel() as T
                } else {
                    throw IllegalArgumentException("ViewModel not a match for StartupViewModel")
                }
            }
        }
    }

    val sensorEventUtil: AlarmPrefsChecker by lazy { AlarmPrefsChecker }

    val audioManager: AudioManager by lazy { TridentMainApplication.application.getSystemService(AudioManager::class.java) }

    val sensorEntityManager: SensorRepository by lazy { SensorRepository }

    /**
     * Launched as soon as the object is initialised, and runs once per process; isColdStart stays
     * true until this block finishes. Conscrypt is installed before any start-up work, and the
     * event bus is cleared before startUpApp and the handlers register, so whatever clearAll
     * removes cannot include those later registrations.
     */
    val initJob: Job = GlobalScope
        .launch {
            installSecurityProvider()
            JodaTimeAndroid.init(TridentMainApplication.application)
            eventBus.clearAll()
            startUpApp()
            databaseListener.registerEvents()
            databaseListener.registerRxEvents()
            appCore.subscribeToEventBus()

            // Passes whether an account login exists, so the receiver id follows the stored login
            // state.
            libreAccountManager.updateReceiverId(AccountManager.hasAccountLogin())
            LibreViewManager.updateUploadRecordsLimit()
            // AppLaunchEvent is sent only when the upload queue already holds records from an
            // earlier run.
            if (UploadQueueRepository.allRecords.isNotEmpty()) {
                eventBus.sendEvent(
                    AppLaunchEvent()
                )
            }
        }

    /**
     * With no stored value the default of 0 is always in the past, so the result is false.
     * Example: a stored 2,000,000 against a current time of 1,500,000 gives true.
     */
    val isSensorActive: Boolean
        get() {
            val endingAt = sharedPreferences.getLong("SENSOR_ENDING_AT", 0)

            "Sensor ending at Epoch: $endingAt"

            return endingAt > AppClock.getCurrentTime().time
        }

    /**
     * With sensorActivationEndEventNeeded false the service always starts; with true it starts
     * only while isSensorActive holds. So start() does nothing without a running sensor, while
     * startService() always starts it.
     */
    override fun startForegroundService(sensorActivationEndEventNeeded: Boolean) {
        if (isSensorActive || !sensorActivationEndEventNeeded) {
            val sIntent = Intent(TridentMainApplication.application, MobileManagerService::class.java).apply {
                action = "com.renlalio.trident.action.START_FOREGROUND"
            }
            // ContextCompat calls startForegroundService on API 26 and later, and startService on
            // older releases.
            ContextCompat.startForegroundService(TridentMainApplication.application, sIntent)
        }
    }

    /**
     * Starts the service whether or not a sensor is running (boot, app-stopped alarm).
     */
    fun startService() = startForegroundService(false)

    /**
     * Starts the service once a sensor is known to be running.
     */
    fun start() = startForegroundService(true)

    /**
     * True until the start-up job of this process has finished.
     */
    fun isColdStart(): Boolean = !initJob.isCompleted

    /**
     * A change of the exact-alarm permission reschedules the reminders' exact OS alarms.
     */
    fun onExactAlarmPermissionChanged(context: Context) {
        // A new scheduler is built on the given context for each permission change.
        ReminderAlarmScheduler(context).rescheduleEnabledAlarms()
    }

    /**
     * Returns early unless MobileManagerService is currently running in the foreground. The stop
     * request is delivered as a start command that carries the stop action.
     */
    override fun stopForegroundService() {
        if (!this.isServiceForegroundRunning) {
            return
        }
        val sIntent = Intent(TridentMainApplication.application, MobileManagerService::class.java).apply {
            action = "com.renlalio.trident.STOP_FOREGROUND"
        }
        ContextCompat.startForegroundService(TridentMainApplication.application, sIntent)
    }

    /**
     * Only acquires when the lock is not held, so a second call does not extend the timeout.
     * Example: acquireWakeLock(30) holds for 30,000 ms, and acquireWakeLock(60) ten seconds later
     * changes nothing. The 1000L literal makes the multiplication run in Long.
     */
    fun acquireWakeLock(seconds: Int) {
        if (!wakeLock.isHeld) {
            wakeLock.acquire(seconds * 1000L)
        }
    }

    @Suppress("DEPRECATION")
    private val isServiceForegroundRunning: Boolean
        get() {
            return isServiceForeground(TridentMainApplication.application, MobileManagerService::class.java)
        }

    @Suppress("DEPRECATION")
    private fun isServiceForeground(context: Context, cls: Class<*>): Boolean {
        val activityManager = context.getSystemService(ActivityManager::class.java)
        // Integer.MAX_VALUE puts no cap on the list; since API 26 this call returns only the
        // calling app's own services, which covers this check.
        val services = activityManager.getRunningServices(Integer.MAX_VALUE)
        for (runningServiceInfo in services) {
            // The first entry whose class name matches decides the result; with no match the
            // method returns false.
            if (cls.name == runningServiceInfo.service.className) {
                return runningServiceInfo.foreground
            }
        }
        return false
    }

    private fun registerEventListeners() {
        // Routes every Event posted on the "Main" channel to logEventBusEvent.
        eventBus.registerEvent(
            "Main",
            Event::class.java,
            false,
            { event -> logEventBusEvent(event) }
        )
    }

    private fun logEventBusEvent(event: Any) {
        "EventBus $event"
    }

    /**
     * Set only after a successful insert, so a failed or thrown attempt leaves it false and a
     * later call tries again.
     */
    private var securityProviderInserted = false
    fun installSecurityProvider() {
        if (!securityProviderInserted) {
            try {
                // Position 1 makes Conscrypt the most preferred provider. insertProviderAt returns
                // -1 when a provider with that name is already installed, which leaves the flag
                // false.
                if (Security.insertProviderAt(
                        Conscrypt.newProvider(),
                        1
                    ) > 0
                ) {
                    securityProviderInserted = true
                }
            } catch (e: Throwable) {
                // Errors are printed and swallowed, so start-up carries on with the platform's
                // default providers.
                e.printStackTrace()
            }
        }
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private fun registerLocaleReceiver() {
        // Filter holds only ACTION_LOCALE_CHANGED; each call registers a new LocaleChangedReceiver
        // on the application context.
        val localeFilter = IntentFilter()
            .also {filter -> filter.addAction(Intent.ACTION_LOCALE_CHANGED) }
        TridentMainApplication.application.registerReceiver(LocaleChangedReceiver(), localeFilter)
    }

    /**
     * Any other action is ignored. A clock change re-applies alarm timing and then checks the
     * system time; a time-zone change is recorded with the current time and the new zone id.
     */
    private val timeChangeReceiver: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action) {
                Intent.ACTION_TIME_CHANGED -> {
                    Logger.diagnoseLog("Time", "Time changed, timeZone ${Clock.defaultTimeZone().id}")
                    AlarmManager.getInstance().applyTimeChange()
                    checkSystemTimeValid()
                }
                Intent.ACTION_TIMEZONE_CHANGED -> {
                    this@Bootstrapper.databaseListener.addTimeZoneChange(AppClock.getCurrentTime(), Clock.defaultTimeZone().id)
                }
            }
        }
    }

    private fun registerTimeChangeReceiver() {
        val timeChangeFilter = IntentFilter()
            .also { filter ->
                filter.addAction(Intent.ACTION_TIMEZONE_CHANGED)
                filter.addAction(Intent.ACTION_TIME_CHANGED)
            }

        // Registered on the application context, so it stays active for the life of the process.
        TridentMainApplication.application.registerReceiver(timeChangeReceiver, timeChangeFilter)
    }

    fun checkSystemTimeValid() {
        val nowDate = Date()
        // Reference is Clock.now() with its minute and second fields set to zero. Each limit is
        // taken from that point.
        val referenceTime = Clock.now().withFields(minute = 0, second = 0)
        // addMinutes changes its receiver, so each limit is built on its own copy.
        val minLimit = Date(referenceTime.time).addMinutes(-5)
        val maxLimit = Date(referenceTime.time).addMinutes(5)

        // Both bounds are exclusive. Example: if Clock.now() is 10:37 the window is 09:55 to
        // 10:05, so a Date() of 10:37 falls outside it and the event is sent.
        if (nowDate.after(minLimit) && nowDate.before(maxLimit)) return
        // Posted as an app-exception logged event whenever Date() falls outside the window.
        val event = LoggedEvent(
            "46",
            46,
            ErrorType.AppException.rawValue, true
        )
        eventBus.sendEvent(event)
    }

    private fun resetAlarmEngineIfNeeded() {
        // The engine is reset only once a glucose unit has been set. Its event subscription is
        // turned off before the reset.
        if (settingsUiManager.glucoseUnit != null) {
            "dispatchWelcomeFinish: Calling reset engine for ${settingsUiManager.glucoseUnit}"
            alarmManager.setSubscribedEvents(false)
            alarmManager.resetEngine()
        }
    }

    private fun setupLibreView() {
        // The upload listener subscribes to the event bus before LibreViewManager receives its
        // context.
        LibreviewUploadDataListener.subscribeToEventbus()
        LibreViewManager.setupContext(TridentMainApplication.application)
    }

    private fun startTimer() = AppTimer.initTimer(TridentMainApplication.application)

    /**
     * Runs inside initJob, after the bus is cleared and before the sensor handlers register; the
     * receivers are registered last.
     */
    private fun startUpApp() {
        resetAlarmEngineIfNeeded()
        startTimer()
        appCore.initPhoneState()
        registerEventListeners()
        setupLibreView()
        tridentNotificationsManager.applicationStart()
        registerTimeChangeReceiver()
        registerLocaleReceiver()
    }

    override fun setSensorEndingAt(activationDate: Date, sensorLifeEndInMill: Int) {
        // The code treats sensorLifeEndInMill as minutes and converts them to milliseconds.
        // Example: 20,160 minutes adds 1,209,600,000 ms to the activation time. commit() writes
        // synchronously and its result is not checked.
        sharedPreferences.edit()
            .putLong("SENSOR_ENDING_AT", activationDate.time + (sensorLifeEndInMill * 60 * 1000))
            .commit()
    }

}
