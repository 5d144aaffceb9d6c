/*
 * Runs a bound and started Android service that hosts the mobile service adaptor. Once
 * Bootstrapper's init job completes, onCreate schedules battery logging and initializes the
 * adaptor with a callback that forwards events to the event bus and routes logs to Logger. It then
 * records the patch bootstrap result in the companion. Start intents with the start or stop action
 * enter or leave the foreground, with an ongoing notification and a partial wake lock. Clients
 * bind through LocalBinder to call the virtual-device methods, which activate and then connect a
 * device.
 */
package com.renlalio.trident.app.services.mobileService

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.PowerManager

import androidx.core.app.NotificationCompat
import androidx.navigation.NavDeepLinkBuilder

import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.core.sensor.PatchBootstrapManager
import com.renlalio.trident.app.frameworks.mobileservices.MSActivationResponse
import com.renlalio.trident.app.frameworks.mobileservices.MSDevice
import com.renlalio.trident.app.frameworks.mobileservices.MSEvent
import com.renlalio.trident.app.frameworks.mobileservices.MSLogType
import com.renlalio.trident.app.frameworks.mobileservices.ServiceAdaptor
import com.renlalio.trident.app.frameworks.mobileservices.iServiceAdaptorCallback
import com.renlalio.trident.app.frameworks.mobileservices.libre3.MSLibre3ActivationResponse
import com.renlalio.trident.app.frameworks.mobileservices.libre3.libre3SensorInitParam
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.util.DeviceInfo
import com.freestylelibre3.app.gb.R

import java.util.Date

class MobileManagerService : Service() {
    /**
     * Returned from every onBind, so in-process clients can reach this instance via getService.
     */
    private val binder = LocalBinder()
    private val serviceAdapter: ServiceAdaptor by lazy {
        ServiceAdaptor.getInstance()
    }

    /**
     * Created lazily on first access, so the lock exists only once the foreground start or stop
     * path touches it; the !! throws if PowerManager is unavailable.
     */
    private val wakeLock: PowerManager.WakeLock by lazy {
        getSystemService(PowerManager::class.java)!!.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            LIBRE3_SERVICE_WAKE_LOCK
        )
    }

    companion object {
        private const val LIBRE3_SERVICE_WAKE_LOCK = "TridentMain:MobileService"
        /**
         * Evaluated inside the companion, so javaClass resolves to the companion class and the
         * name ends in $Companion.
         */
        val TAG: String = javaClass.name
        /**
         * Written by startPatchBootstrap after init completes; reading it earlier throws
         * UninitializedPropertyAccessException, so callers check isBootstrapInitialized first.
         */
        lateinit var bootstrapResult : Pair<Int, Int>


        val isBootstrapInitialized : Boolean
            get() = this::bootstrapResult.isInitialized

    }

    /**
     * Handed to the adaptor in startServiceAdapter; the adaptor invokes these methods, not this
     * class.
     */
    private val serviceAdaptorCallback = object : iServiceAdaptorCallback {

        override fun onEvent(mobileEvent: MSEvent?) {
            Bootstrapper.eventBus.sendEvent(mobileEvent)
        }

        override fun onError(device: MSDevice, errorCode: Int) {
            Logger.error(
                TAG, "${DeviceInfo.getWarningSuffix()} foreground service  Error $errorCode, device : ${device.address}"
            )
        }


        override fun onLog(
            logType: MSLogType?,
            logTime: Date?,
            logClassName: String?,
            logText: String?
        ) {
            // A null class name falls back to a fixed tag, so Logger always receives a non-null
            // source.
            val classNameForLog: String = logClassName ?: "NULL_SOURCE"
            // Only ERROR, WARNING and DIAGNOSTIC are passed to Logger; a null logType matches
            // else, and a null logText becomes the text "null" through toString.
            when (logType) {
                MSLogType.DEBUG -> {
                    logText.toString()
                }

                MSLogType.INFO -> {
                    logText.toString()
                }

                MSLogType.ERROR -> {
                    Logger.error(classNameForLog, logText.toString())
                }

                MSLogType.WARNING -> {
                    Logger.warn(classNameForLog, logText.toString())
                }

                MSLogType.DIAGNOSTIC -> {
                    Logger.diagnoseLog(classNameForLog, logText.toString())
                }

                else -> {}
            }
        }

        override fun onTerminate(device: MSDevice?) {
            Logger.warn(
                TAG, "${DeviceInfo.getWarningSuffix()} foreground service iServiceAdaptorCallback Terminated"
            )
        }

    }



    /**
     * Builds a notification whose tap opens TridentMainActivity at welcomeFragment in nav_graph,
     * promotes the service to foreground, then keeps the CPU awake.
     */
    private fun startForegroundService() {
        val pendingIntent = NavDeepLinkBuilder(baseContext)
            .setGraph(R.navigation.nav_graph)
            .setDestination(R.id.welcomeFragment)
            .setComponentName(TridentMainActivity::class.java)
            .createPendingIntent()

        // Uses Bootstrapper's sensor channel, which must already exist for the notification to
        // show on Android 8 and later.
        val builder = NotificationCompat.Builder(applicationContext,
            Bootstrapper.tridentNotificationsManager.sensorNotificationChannel.id)
        builder.setContentTitle(getString(R.string.foregroundServicesTitle))
        builder.setContentText(getString(R.string.foregroundServicesText))
        builder.setSmallIcon(R.drawable.ic_stat_notify_l_3_sensor)
        builder.setPriority(0)
        builder.setContentIntent(pendingIntent)
        builder.setDefaults(8)
        builder.setOngoing(true)
        val notification = builder.build()

        // ID 1 is reused on every start, so a repeated START_FOREGROUND replaces the same
        // notification rather than adding one.
        startForeground(1, notification)
        // The isHeld check stops repeated starts from stacking reference-counted acquisitions that
        // the single release in stopForegroundService would not undo.
        if (!wakeLock.isHeld) wakeLock.acquire()
    }

    private fun startPatchBootstrap() {
        // Stores the pair in the companion so other code can read it after checking
        // isBootstrapInitialized.
        bootstrapResult = PatchBootstrapManager.bootStrap()

        if (bootstrapResult.first == 3) {
            "A Patch is active and in warmup, ${bootstrapResult.second}s remaining)"
        }
    }

    /**
     * Order: initialize the adaptor with the callback, preload the definition, then run the patch
     * bootstrap.
     */
    private fun startServiceAdapter() {
        serviceAdapter.initialize(applicationContext, serviceAdaptorCallback)
        serviceAdapter.preloadDefinition(3, "Libre3_Sensor_1")

        startPatchBootstrap()
    }

    /**
     * Releases the wake lock, drops foreground state and removes the notification, then asks the
     * service to stop; bound clients keep it alive until they unbind.
     */
    private fun stopForegroundService() {
        if (wakeLock.isHeld) wakeLock.release()
        stopForeground(true)
        stopSelf()
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()

        // Runs once initJob finishes, whether it completed normally, failed or was cancelled,
        // since cause is ignored; the handler runs on the thread that completes the job, or
        // immediately if the job is already done.
        Bootstrapper.initJob.invokeOnCompletion { cause ->
            LogUsageOfServices.logPowerUsage(applicationContext)
            startServiceAdapter()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        "onStartCommand ${intent?.action}"
        // Any other action, or the null intent delivered when START_STICKY restarts the service,
        // matches neither branch and only returns.
        when (intent?.action) {
            "com.renlalio.trident.action.START_FOREGROUND" -> {
                startForegroundService()
            }
            "com.renlalio.trident.STOP_FOREGROUND" -> {
                stopForegroundService()
            }
        }
        return START_STICKY
    }

    inner class LocalBinder : Binder() {
        fun getService(): MobileManagerService {
            return this@MobileManagerService
        }
    }

    /**
     * Activates the device and resets lastLifeCountReceived to 0 when the response reports it is
     * not activated. It then connects with the same init parameters and pairs the connected device
     * with the activation response.
     */
    fun startVirtualDevice(deviceAddress: String?): Pair<MSDevice?, MSLibre3ActivationResponse> {
        val initParam = libre3SensorInitParam()

        var activationRes =
            serviceAdapter.activateDevice(4, deviceAddress)



        if (activationRes != null) {
            if (!(activationRes as MSActivationResponse).isActivated) {
                initParam.lastLifeCountReceived = 0
            }
        }
        val device = serviceAdapter?.initiateConnect(
            4,
            deviceAddress, "Libre3_Sensor_1",
            initParam
        )

        // The cast needs a non-null MSLibre3ActivationResponse; a null or other activation result
        // throws here, after the connect has already been started.
        return Pair(device, activationRes as MSLibre3ActivationResponse)
    }

    /**
     * Follows the same flow as startVirtualDevice, but activates with time acceleration and
     * records the sensor end time in Bootstrapper before connecting.
     */
    fun startVirtualDeviceWithTimeAcceleration(
        deviceAddress: String?,
        timeAccel: Double
    ): Pair<MSDevice?, MSLibre3ActivationResponse> {
        val initParam = libre3SensorInitParam()
        if (timeAccel <= 0.0) {
            "Time acceleration is = $timeAccel"
        }

        // timeAccel is forwarded unchanged, including zero or negative values.
        var activationRes =
            serviceAdapter?.activateDeviceWithTimeAcceleration(
                4,
                deviceAddress,
                timeAccel
            )

        if (activationRes != null) {
            if (!(activationRes as MSActivationResponse).isActivated) {
                initParam.lastLifeCountReceived = 0
            }
        }

        // This cast throws if activation returned null, before setSensorEndingAt or the connect
        // runs.
        val fakeActivationRes = activationRes as MSLibre3ActivationResponse

        val startTime: Date = fakeActivationRes.activationTime
        // warmupTime holds the response's wearDuration, which Bootstrapper receives together with
        // the activation time.
        val warmupTime: Int = fakeActivationRes.wearDuration
        Bootstrapper.setSensorEndingAt(startTime, warmupTime)

        // Unlike startVirtualDevice, this connect passes an extra scan identifier string.
        val device = serviceAdapter?.initiateConnect(
            4,
            deviceAddress, "Libre3_Sensor_1",
            initParam, "libre3ActivityScanSensor"
        )

        return Pair(device, fakeActivationRes)
    }

}
