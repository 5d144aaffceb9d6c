/*
 * Decides when queued records should be uploaded, as a state machine over LibreViewUploadState.
 * Event bus messages (queued records, upload results, network changes, app launch) become
 * LibreViewStateMachineEvent values and go to the handler for the current state. That handler may
 * change state through setStateValue, which stamps requestTime on entering Uploading and tells the
 * delegate of every change. The datasource reports how many records remain, and a retry timer
 * calls back into OnTimeout. previousState records which state Uploading was entered from and
 * steers failure handling. initialize must run first, since it makes the subscriptions.
 */
package com.renlalio.trident.app.upload.libreView

import api.ResultCode
import com.renlalio.trident.app.alarms.detection.SensorRepository
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.core.AppTimer
import com.renlalio.trident.app.frameworks.core.ITimedClient
import com.renlalio.trident.app.frameworks.core.Timer
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.upload.LibreViewManager
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.TimeUtils
import kotlin.math.abs

/**
 * Receiver id used for every EventBus registration this machine makes.
 */
const val RECEIVER_ID_LIBREVIEW_STATE_MACHINE = "RECEIVER_ID_LIBREVIEW_STATE_MACHINE"

class LibreViewStateMachine: ITimedClient {

    private val TAG = LibreViewStateMachine::class.java.name
    /**
     * Current state; handlers read it through handleStateMachine and change it only through
     * setStateValue.
     */
    private var state = LibreViewUploadState.Idle
    /**
     * State that Uploading was entered from (Idle, Pending or Retry), usually set back to
     * NotDetermined once a failure or reset is handled. The UploadFailed and InternetNotReachable
     * branches choose between Pending and Retry, and pick the interval, from it.
     */
    private var previousState = LibreViewUploadState.Idle
    private var workFlowManager: EventBus = EventBus.getInstance()
    /**
     * Time Uploading was last entered, null in every other state; used to ignore new records
     * arriving within 3000 ms of an upload start.
     */
    private var requestTime: Long? = null
    private var retryTimer: Timer? = null
    /**
     * Starts false and changes only on network events, so before the first NRNetworkAvailableEvent
     * a new record in Idle goes to Pending.
     */
    private var isNetworkAvailable = false
    /**
     * Category of the last failed upload, set just before UploadFailed is dispatched. It is reset
     * to Unknown by resetStateMachine and by the Pending and Retry event handlers when they start
     * an upload.
     */
    private var uploadFailureReason = UploadFailureReason.Unknown
    /**
     * Told of each state change, including same-state repeats such as Uploading to Uploading.
     */
    var delegate: LibreViewStateMachineDelegate? = null
    /**
     * When null, the remaining count reads as null: UploadSuccess then stays in Uploading, and
     * APPLaunch and DNDDisable start nothing from Idle.
     */
    var datasource: LibreViewStateMachineDatasource? = null

    private fun log(message: String) {
        Logger.debug(TAG, message)
    }

    /**
     * Resets first so the subscriptions start from Idle with no timer; events reach the machine
     * only after this call.
     */
    fun initialize() {
        resetStateMachine()
        subscribeToEventBus()

        log("-------------------------------------------")
        log("\t $TAG INITIAL STATE: (${this.state} ) \n")
        log("-------------------------------------------")
    }

    /**
     * Returns to Idle with previousState NotDetermined, failure reason Unknown, the retry timer
     * cancelled and the backoff interval reset; the delegate sees the move to Idle.
     */
    fun resetStateMachine() {
        log("-------------------------------------------")
        log("\t RESETTING LIBREVIEW STATE MACHINE \n")
        log("-------------------------------------------")

        this.previousState = LibreViewUploadState.NotDetermined
        this.setStateValue(LibreViewUploadState.Idle)
        this.uploadFailureReason = UploadFailureReason.Unknown
        retryTimer?.cancel()
        LibreViewUploadInterval.reset()
        this.requestTime = null
    }

    /**
     * Each event goes to the current state's handler; NotDetermined ignores the event itself.
     */
    private fun handleStateMachine(event: LibreViewStateMachineEvent) {
        log("\t $TAG event ${event.name}\n")
        log("\t $TAG handleStateMachine ${this.state}\n")

        when (this.state) {
            LibreViewUploadState.NotDetermined -> {
                handleNotDeterminedState()
            }
            LibreViewUploadState.Idle -> {
                handleIdleState(event)
            }
            LibreViewUploadState.Uploading -> {
                handleUploadingState(event)
            }
            LibreViewUploadState.Pending -> {
                handlePendingState(event)
            }
            LibreViewUploadState.Retry -> {
                handleRetryState(event)
            }
        }
    }

    private fun handleUploadingState(event: LibreViewStateMachineEvent) {

        // if sensor end or stopped time from STATUS_TWENTY_PREF pref >= ten days
        if (canStopAfterSensorEnd()) {
            // Once that condition holds, any event in Uploading ends the cycle in Idle.
            resetStateMachine()
            return
        }

        log("\t $TAG handleUploadingState ${event.name}\n")
        log("\t $TAG handleUploadingState previousState ${this.previousState}\n")

        when (event) {
            LibreViewStateMachineEvent.UploadSuccess -> {
                // No remaining records ends the cycle. Otherwise, including a null count,
                // Uploading is entered again, which restamps requestTime and notifies the delegate
                // again.
                val remainingRecords = datasource?.numberOfRemainingUploads(this)
                if (remainingRecords == 0) {
                    this.resetStateMachine()
                } else {
                    this.setStateValue(LibreViewUploadState.Uploading)
                }
            }
            LibreViewStateMachineEvent.UploadFailed -> {
                when  {
                    // Unreachable or unknown failures wait for connectivity in Pending, except
                    // after a retry; other failures schedule a timed retry in the else branch.
                    uploadFailureReason == UploadFailureReason.NetworkUnreachable || uploadFailureReason == UploadFailureReason.Unknown -> {
                        when  {
                            this.previousState == LibreViewUploadState.Pending || this.previousState == LibreViewUploadState.Idle-> {
                                this.previousState = LibreViewUploadState.NotDetermined
                                this.setStateValue(LibreViewUploadState.Pending)
                                log("\t $TAG LibreViewStateMachine STATE CHANGED TO PENDING \n")
                            }
                            // Only previousState Retry acts here; it stays in Retry with the time
                            // left on the backoff interval.
                            this.previousState != LibreViewUploadState.NotDetermined -> {
                                if (this.previousState == LibreViewUploadState.Retry) {
                                    this.previousState = LibreViewUploadState.NotDetermined
                                    this.setStateValue(LibreViewUploadState.Retry)
                                    var interval = LibreViewUploadInterval.remainingTimeInterval()
                                    // When no time is left, the full current interval is used
                                    // instead.
                                    if (interval == 0L) {
                                        interval = LibreViewUploadInterval.currentInterval()
                                    }
                                    retryTimer?.cancel()
                                    // The interval is multiplied by 1000 for the timeout, so 30
                                    // becomes 30000. The old timer is cancelled first so that this
                                    // field holds a single pending timer.
                                    retryTimer = AppTimer.Timeout(interval * 1000, 0, this)
                                    log(" -------------------------------------------")
                                    log("\t RETRY TIMER SET : $interval - WHEN APP UPLOAD FAILED: INTERNET NOT REACHABLE \n")
                                    log(" -------------------------------------------")
                                }
                            }
                            else -> {
                                this.previousState = LibreViewUploadState.NotDetermined
                                    this.setStateValue(LibreViewUploadState.Pending)
                                log("\t $TAG LibreViewStateMachine STATE CHANGED TO PENDING \n")
                            }
                        }
                    }
                    else -> {
                        // A failure right after a retry advances the backoff with nextInterval;
                        // any other failure uses currentInterval.
                        val interval = if (this.previousState != LibreViewUploadState.Retry) LibreViewUploadInterval.currentInterval()
                        else LibreViewUploadInterval.nextInterval()
                        this.previousState = if (this.previousState == LibreViewUploadState.Retry) LibreViewUploadState.Retry
                        else LibreViewUploadState.NotDetermined
                        this.setStateValue(LibreViewUploadState.Retry)
                        retryTimer?.cancel()
                        retryTimer = AppTimer.Timeout(interval * 1000, 0, this)
                        log(" -------------------------------------------")
                        log("\t RETRY TIMER SET : $interval - WHEN APP UPLOAD FAILED \n")
                        log(" -------------------------------------------")
                    }
                }
            }
            LibreViewStateMachineEvent.InternetNotReachable -> {
                // isNetworkAvailable is already false here. Uploads started from Idle, Pending or
                // NotDetermined fall back to Pending, while one started from a retry stays in
                // Retry with a timer for the time left on the interval.
                if (this.previousState == LibreViewUploadState.Pending || this.previousState == LibreViewUploadState.Idle) {
                    this.previousState = LibreViewUploadState.NotDetermined
                    this.setStateValue(LibreViewUploadState.Pending)
                } else if (this.previousState == LibreViewUploadState.NotDetermined) {
                    this.previousState = LibreViewUploadState.NotDetermined
                    this.setStateValue(LibreViewUploadState.Pending)
                } else if (previousState == LibreViewUploadState.Retry) {
                    this.previousState = LibreViewUploadState.NotDetermined
                    this.setStateValue(LibreViewUploadState.Retry)
                    // WHEN APP LAUNCH - WHEN APP WAS LAST TERMINATED | INTERNET NOT REACHABLE
                    val interval = LibreViewUploadInterval.remainingTimeInterval()

                    retryTimer?.cancel()
                    retryTimer = AppTimer.Timeout(interval * 1000, 0, this)
                    log("")
                    log(" -------------------------------------------")
                    log("\t RETRY TIMER SET : $interval - AFTER APP LAUNCH - WHEN APP WAS LAST TERMINATED | INTERNET NOT REACHABLE \n")
                    log(" -------------------------------------------")
                }
            }
            else -> {
                log(" \t $TAG UPLOADING STATE - DEFAULT ${event.name} \n")
                // Milliseconds since Uploading was entered; a null requestTime gives 0.
                val requestTimeInterval = AppClock.currentTimeMillis() - (requestTime ?: AppClock.currentTimeMillis())
                log(" \t $TAG requestTime ${requestTime} \n")
                log(" \t $TAG lastRequestTimeInterval $requestTimeInterval \n")
                // A new record more than 3000 ms after the upload started re-enters Uploading. If
                // the upload started at 10000, a record at 14000 gives 4000 and goes on, while one
                // at 12000 gives 2000 and does not. abs also counts a clock that moved back.
                if (event == LibreViewStateMachineEvent.NewRecord && abs(requestTimeInterval) > 3000 ) {
                    log(" \t $TAG LibreViewUploadState.Uploading \n")
                    this.setStateValue(LibreViewUploadState.Uploading)
                } else if (this.previousState == LibreViewUploadState.Pending && event == LibreViewStateMachineEvent.NewRecord) {
                    log(" \t $TAG Reset State Machine \n")
                    this.resetStateMachine()
                }
            }
        }
    }

    /**
     * True only when STATUS_TWENTY_PREF holds a nonzero time, TimeUtils.daysSince reports at least
     * 10 days for it and the sensor is stopped. A missing preference reads as 0 and yields false.
     */
    private fun canStopAfterSensorEnd(): Boolean {

        // if sensor end or stopped time from STATUS_TWENTY_PREF pref >= ten days
        val sharedPreferences = DeviceInfo.PrefsHolder().sharedPrefs
        val twentyProtocolStartTime = sharedPreferences.getLong("STATUS_TWENTY_PREF", 0)
        val numberOfDays = TimeUtils.daysSince(twentyProtocolStartTime)
        if (twentyProtocolStartTime != 0L && numberOfDays >= 10 && SensorRepository.isSensorStopped()) {
            return true
        }

        return false
    }

    /**
     * Waits for the retry timer or for an event that permits an early upload; network loss is
     * ignored and the timer keeps running.
     */
    private fun handleRetryState(event: LibreViewStateMachineEvent) {
        log("-------------------------------------------")
        log("\t $TAG RETRY STATE \n")
        log("-------------------------------------------")

        when (event) {
            LibreViewStateMachineEvent.InternetNotReachable -> {
                return
            }
            LibreViewStateMachineEvent.APPLaunch, LibreViewStateMachineEvent.NewRecord, LibreViewStateMachineEvent.SensorEnded ,
            LibreViewStateMachineEvent.InternetReachable -> {
                // InternetReachable always passes this check because the flag is set before
                // dispatch.
                if (!this.isNetworkAvailable) return
               if (canRetryUploadNow(event)) {
                   retryTimer?.cancel()
                   when (event) {
                       LibreViewStateMachineEvent.NewRecord -> {
                            // retry timer already crossed / expired and new Record received
                       }
                       else -> {
                           // Events other than NewRecord reset the backoff interval; NewRecord
                           // only gets here once the interval has no time left.
                           LibreViewUploadInterval.reset()
                       }
                   }

                   this.uploadFailureReason = UploadFailureReason.Unknown
                   // previousState Retry makes a following unreachable or unknown failure stay in
                   // Retry instead of going to Pending.
                   this.previousState = LibreViewUploadState.Retry
                   this.setStateValue(LibreViewUploadState.Uploading)
               } else {
                   // Only NewRecord with time still left reaches here, and the timer restarts for
                   // that remaining time.
                   val interval = LibreViewUploadInterval.remainingTimeInterval()
                   retryTimer?.cancel()
                   retryTimer = AppTimer.Timeout(interval * 1000, 0, this)

                   log("-------------------------------------------")
                   log("\t RETRY STATE - RESTARTING TIMER  $interval - AS UPLOAD CAN'T BE RETRIED NOW \n")
                   log("-------------------------------------------")
               }
            }
            else -> {
                log(" \t $TAG RETRY STATE - DEFAULT ${event.name} \n")
            }
        }
    }

    /**
     * Starts an upload only while the network is available, marking it as coming from Retry. If
     * offline, nothing changes, and a later InternetReachable handled in Retry starts the upload.
     */
    override fun OnTimeout(param: Any) {

        log(" -------------------------------------------")
        log("\t RETRY TIMER FIRED \n")
        log(" -------------------------------------------")

        if (isNetworkAvailable) {
            this.previousState = LibreViewUploadState.Retry
            this.setStateValue(LibreViewUploadState.Uploading)
        }
    }

    /**
     * InternetReachable, APPLaunch and SensorEnded always allow it; NewRecord only when the
     * backoff interval has no time left; every other event refuses.
     */
    private fun canRetryUploadNow(event: LibreViewStateMachineEvent): Boolean {
        log("\t canRetryUploadNow - failureReason: $uploadFailureReason \n")
        when (event) {
            LibreViewStateMachineEvent.InternetReachable -> {
                log("\t YES!!! UPLOAD CAN BE RETRIED NOW - internet reachable or app enter foreground \n")
                return true
            }
            LibreViewStateMachineEvent.APPLaunch -> {
                log("\t YES!!! UPLOAD CAN BE RETRIED NOW - internet reachable or app enter foreground \n")
                return true
            }
            LibreViewStateMachineEvent.SensorEnded -> {
                log("\t YES!!! UPLOAD CAN BE RETRIED NOW - internet reachable or app enter foreground \n")
                return true
            }
            LibreViewStateMachineEvent.NewRecord -> {
                val empty = LibreViewUploadInterval.remainingTimeInterval() == 0L
                if (empty) {
                    log("\t YES!!! UPLOAD CAN BE RETRIED NOW - retry timer already crossed / expired and new Record received \n")
                    return true
                }
            }
            else -> {
            }
        }

        log("\t NO... UPLOAD CAN'T BE RETRIED NOW \n")
        return false
    }

    /**
     * Holds records until a trigger event; unlike Idle, it enters Uploading without checking
     * isNetworkAvailable.
     */
    private fun handlePendingState(event: LibreViewStateMachineEvent) {
        log("-------------------------------------------")
        log("\t PENDING STATE \n")
        log("-------------------------------------------")

        when (event) {
            LibreViewStateMachineEvent.NewRecord, LibreViewStateMachineEvent.InternetNotReachable -> {
                // Stays in Pending, but the delegate still sees a Pending to Pending transition.
                this.setStateValue(LibreViewUploadState.Pending)
                return
            }
            LibreViewStateMachineEvent.SensorEnded,LibreViewStateMachineEvent.APPLaunch, LibreViewStateMachineEvent.DNDDisable, LibreViewStateMachineEvent.InternetReachable -> {
                this.uploadFailureReason = UploadFailureReason.Unknown
                // previousState Pending sends a later unreachable or unknown failure back to
                // Pending.
                this.previousState = LibreViewUploadState.Pending
                this.setStateValue(LibreViewUploadState.Uploading)
            }
            else -> {
                log(" \t $TAG PENDING STATE - DEFAULT ${event.name} \n")
            }
        }
    }

    /**
     * requestTime is set only on entering Uploading and is cleared for every other state. The
     * delegate is called after the new state is stored, even if it equals the old one.
     */
    private fun setStateValue(state: LibreViewUploadState) {
        val oldState = this.state
        this.state = state
        this.requestTime = if (state == LibreViewUploadState.Uploading) AppClock.currentTimeMillis() else null
        delegate?.stateMachine(this, didTransitFromInitialState = oldState, toFinalState = state)
    }

    private fun handleIdleState(event: LibreViewStateMachineEvent) {
        log("-------------------------------------------")
        log("\t $TAG IDLE STATE ${event.name}\n")
        log("-------------------------------------------")

        when (event) {
            LibreViewStateMachineEvent.NewRecord , LibreViewStateMachineEvent.SensorEnded -> {
                this.previousState = LibreViewUploadState.Idle
                // Without a known network the record waits in Pending for InternetReachable,
                // APPLaunch, SensorEnded or DNDDisable.
                if (!isNetworkAvailable) {
                    this.setStateValue(LibreViewUploadState.Pending)
                } else {
                    this.setStateValue(LibreViewUploadState.Uploading)
                }
            }
            LibreViewStateMachineEvent.DNDDisable -> {
                val remainingRecords = datasource?.numberOfRemainingUploads(this)
                // DNDDisable and APPLaunch start an upload only when records remain, and they
                // leave previousState as it was.
                if (remainingRecords != null && remainingRecords > 0) {
                    this.setStateValue(LibreViewUploadState.Uploading)
                }
            }
            LibreViewStateMachineEvent.APPLaunch -> {
                val remainingRecords = datasource?.numberOfRemainingUploads(this)
                if (remainingRecords != null && remainingRecords > 0) {
                    this.setStateValue(LibreViewUploadState.Uploading)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Moves to Idle and sets previousState to NotDetermined; the triggering event is not
     * processed.
     */
    private fun handleNotDeterminedState() {
        log("\t $TAG LibreViewStateMachine NOT DETERMINED STATE \n")
        if (this.state === LibreViewUploadState.NotDetermined) {
            this.setStateValue(LibreViewUploadState.Idle)
            this.previousState = LibreViewUploadState.NotDetermined
        }
    }

    /**
     * Registers three handlers: upload events, network events, and app launch and DNDDisable
     * events.
     */
    private fun subscribeToEventBus() {
        workFlowManager.registerEvent(RECEIVER_ID_LIBREVIEW_STATE_MACHINE, LVEvent::class.java, false) { event ->
            when (event) {
                is LVEvent -> {
                    log(" \t subscribeToEventBus $event \n")
                    when (event) {
                        is LVTriggerUploadEvent -> { handleStateMachine(LibreViewStateMachineEvent.NewRecord) }
                        is LVSensorEndedEvent -> {  handleStateMachine(LibreViewStateMachineEvent.SensorEnded) }
                        is LVUploadSuccessEvent -> {  handleStateMachine(LibreViewStateMachineEvent.UploadSuccess) }
                        is LVUploadFailedEvent -> {

                            log("-------------------------------------------")
                            log("\t UPLOAD FAILED - REASON b: ${event.failureReason}\n")
                            log("-------------------------------------------")

                            // The reason chosen here steers handleUploadingState:
                            // networkUnreachable and any unmapped or null code lead to Pending,
                            // while networkError, invalidDevice and apiUnexpectedError lead to a
                            // timed Retry.
                            uploadFailureReason = when (event.failureReason) {
                                ResultCode.networkUnreachable -> UploadFailureReason.NetworkUnreachable
                                ResultCode.networkError, ResultCode.invalidDevice -> UploadFailureReason.NetworkError
                                ResultCode.apiUnexpectedError ->  UploadFailureReason.Others
                                else -> UploadFailureReason.Unknown
                            }

                            log("-------------------------------------------")
                            log("\t UPLOAD FAILED - REASON a: $uploadFailureReason\n")
                            log("-------------------------------------------")

                            // The reason is stored before dispatch because the Uploading handler
                            // reads it.
                            handleStateMachine(LibreViewStateMachineEvent.UploadFailed)
                        }
                    }
                }
                else -> {

                }
            }
        }

        internetStatus()
        appBecameActiveEvent()
    }

    /**
     * AppLaunchEvent and DNDDisableEvent map to APPLaunch and DNDDisable.
     */
    private fun appBecameActiveEvent() {
        workFlowManager.registerEvent(RECEIVER_ID_LIBREVIEW_STATE_MACHINE, LVEvent::class.java, false) { event ->
            when (event) {
                is AppLaunchEvent -> {
                    handleStateMachine(LibreViewStateMachineEvent.APPLaunch)
                }
                is DNDDisableEvent -> {
                    handleStateMachine(LibreViewStateMachineEvent.DNDDisable)
                }
                else -> {

                }
            }
        }
    }

    private fun internetStatus() {
        NREvent()
        // Every NREvent first refreshes the upload record limit. The available and lost events
        // then update isNetworkAvailable before dispatch, so the handlers see the new value.
        workFlowManager.registerEvent(RECEIVER_ID_LIBREVIEW_STATE_MACHINE, NREvent::class.java, false) { event ->
            LibreViewManager.updateUploadRecordsLimit()

            when (event) {
                is NRNetworkAvailableEvent -> {
                    isNetworkAvailable = true
                    handleStateMachine(LibreViewStateMachineEvent.InternetReachable)
                }
                is NRNetworkLostEvent -> {
                    isNetworkAvailable = false
                    handleStateMachine(LibreViewStateMachineEvent.InternetNotReachable)
                }
                else -> {
                }
            }
        }
    }
}
