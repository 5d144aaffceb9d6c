/*
 * Turns each sensor error delivered through an androidx lifecycle Observer into a user-facing
 * alert dialog plus follow-up work: navigation, analytics, event-bus logging or silencing alert
 * sounds. The owner registers errorObserver, which hands every event to handleSensorError. That
 * method unwraps the content once and branches on the error kind. Dialog button callbacks run
 * later, so cleanup or the onErrorResolved callback tied to a button fires only when the user taps
 * it, while logging in the same branch runs as soon as the dialog is requested. The constructor's
 * context, navController and onErrorResolved are shared by every branch and helper.
 */
package com.renlalio.trident.app.ui.common.navigation

import android.content.Context
import android.content.DialogInterface
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import com.renlalio.trident.app.alarms.ErrorType
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.core.sensor.SensorState.SensorError.SENSOR_ALREADY_STARTED
import com.renlalio.trident.app.core.sensor.SensorState.SensorError.SENSOR_EXPIRED
import com.renlalio.trident.app.core.sensor.SensorState.SensorError.SENSOR_INSERTION_FAILURE
import com.renlalio.trident.app.core.sensor.SensorState.SensorError.SENSOR_NOT_COMPATIBLE
import com.renlalio.trident.app.core.sensor.SensorState.SensorError.SENSOR_NOT_YOURS
import com.renlalio.trident.app.core.sensor.SensorState.SensorError.SENSOR_TERMINATED
import com.renlalio.trident.app.core.sensor.SensorState.SensorError.SENSOR_TRANSMISSION_ERROR
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3EndCurrentSensorEvent
import com.renlalio.trident.app.events2.LoggedEvent
import com.renlalio.trident.app.settings.constants.AppConstants.AlarmEventType
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.services.analytics.keys.Properties
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.ConsumableEvent
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.navigateByAction
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R

/**
 * Handles sensor error events and manages the associated dialogs and navigation flows
 */
class SensorErrorHandler(
    private val context: Context,
    private val navController: NavController,
    private val onErrorResolved: () -> Unit
) {

    private val TAG = SensorErrorHandler::class.java.name

    /**
     * Observer to handle sensor errors.
     */
    val errorObserver = Observer<ConsumableEvent<SensorState.SensorError?>> { sensorErrorEvent ->
        handleSensorError(sensorErrorEvent)
    }

    /**
     * Handles different types of sensor errors by triggering appropriate alerts and actions.
     */
    private fun handleSensorError(sensorErrorEvent: ConsumableEvent<SensorState.SensorError?>) {
        // Does nothing when getContent returns null, so such an event shows no dialog and logs
        // nothing. The warmup minutes are read for every error but only consulted by the
        // SENSOR_ALREADY_STARTED branch, and a missing key yields 60.
        sensorErrorEvent.getContent()?.let { sensorError ->
            val warmUpRemainingTime =
                DeviceInfo.PrefsHolder().sharedPrefs.getInt("WARMUP_REMAINING_MINUTES", 60)

            // Errors not listed below fall into the empty else branch and produce no dialog,
            // navigation or logging.
            when (sensorError) {
                SENSOR_NOT_COMPATIBLE -> {
                    val messageTitle = context.getString(R.string.error_sensor_incompatible_title)
                    val messageBody = context.getString(R.string.error_sensor_incompatible_msg)

                    // This is the only dialog with a Learn More button: OK calls onErrorResolved,
                    // while Learn More navigates to the compatible-sensors screen instead.
                    showDialogWithLearnMore(messageTitle, messageBody)
                    // Two events are posted back to back. The first carries the localized message
                    // body with a fixed numeric code and the toast flag set. The second carries
                    // the error's raw value with an alarm event type and the flag cleared.
                    logSensorEvent(
                        messageBody,
                        367,
                        ErrorType.SensorException.rawValue,
                        true
                    )

                    // log bottomBannerMessage as well.
                    logSensorEvent(
                        SENSOR_NOT_COMPATIBLE.rawValue,
                        AlarmEventType.IncompatibleSensor.rawValue,
                        ErrorType.SensorScanUdoLogError.rawValue,
                        false
                    )
                }

                SENSOR_TRANSMISSION_ERROR -> {
                    val messageTitle = context.getString(R.string.error_sensor_transmission_title)
                    val messageBody = context.getString(R.string.error_sensor_transmission_msg)
                    context.showAlertDialog {
                        setTitle(messageTitle)
                        setMessage(messageBody)
                        // OK both dismisses and reports resolution. This error triggers no service
                        // or sound cleanup.
                        setPositiveButton(getContext().getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                            onErrorResolved()
                        }
                    }
                    // Only one event is logged here, with the raw error value. There is no
                    // message-body companion event, unlike the incompatible, terminated and
                    // not-yours cases.
                    logSensorEvent(
                        SENSOR_TRANSMISSION_ERROR.rawValue,
                        AlarmEventType.ScanError.rawValue,
                        ErrorType.SensorScanUdoLogError.rawValue,
                        false
                    )
                }

                SENSOR_ALREADY_STARTED -> {
                    val messageTitle = context.getString(R.string.current_sensor)
                    val messageBody = context.getString(R.string.current_sensor_msg)

                    context.showAlertDialog {
                        setTitle(messageTitle)
                        setMessage(messageBody)
                        // This OK button only dismisses and never calls onErrorResolved, so the
                        // caller is not notified from this branch.
                        setPositiveButton(getContext().getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                        }
                    }
                    // Navigation runs right away, not from the dialog button, so the dialog
                    // appears over the new destination. For example, a stored value of 5 routes to
                    // the warmup screen, while 1 or 0 goes home; with no stored value, the default
                    // of 60 also routes to warmup.
                    if (warmUpRemainingTime > 1) {
                        NavigationUtil.navigateToSensorActivationGraph(
                            navController,
                            "newSensorWarmupFragment"
                        )
                    } else {
                        NavigationUtil.navigateToHome(navController)
                    }
                }

                SENSOR_EXPIRED -> {
                    val messageTitle = context.getString(R.string.error_sensor_expired_title)
                    val messageBody = context.getString(R.string.error_sensor_expired_msg)

                    context.showAlertDialog {
                        setIcon(R.drawable.ic_warning_default_red)
                        setTitle(messageTitle)
                        setMessage(messageBody)
                        setPositiveButton(getContext().getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                            // Cleanup waits for OK. The foreground service is stopped and the
                            // signal-loss sound channel silenced before routing to the
                            // apply-sensor screen of the activation graph, which replaces the call
                            // to onErrorResolved.
                            Bootstrapper.stopForegroundService()

                            // For Signal Loss Channel only -
                            Bootstrapper.mediaSoundManager
                                .stopChannel("Signal Loss Notification Channel ID")

                            NavigationUtil.navigateToSensorActivationGraph(
                                navController,
                                "newSensorApplyFragment"
                            )
                        }
                    }
                    // Analytics and logging run as soon as the dialog is requested, whether or not
                    // the user ever taps OK.
                    ServiceDirectory.INSTANCE.analyticsManager.property(
                        Properties.SensorType.ACTIVE_SENSOR_TYPE.key,
                        "sensor_became_inactive"
                    )
                    ServiceDirectory.INSTANCE.analyticsManager
                        .event(AnalyticsKeys.Sensor.SENSOR_EXPIRED.key)
                    // Logged with the IncompatibleSensor alarm type, the same type the
                    // incompatible-sensor branch uses for its raw-value event.
                    logSensorEvent(
                        SENSOR_EXPIRED.rawValue,
                        AlarmEventType.IncompatibleSensor.rawValue,
                        ErrorType.SensorScanUdoLogError.rawValue,
                        false
                    )
                }

                SENSOR_TERMINATED -> {
                    val messageTitle = context.getString(R.string.error_sensor_terminated_title)
                    val messageBody = context.getString(R.string.error_sensor_terminated_msg)

                    context.showAlertDialog {
                        setIcon(R.drawable.ic_warning_default_red)
                        setTitle(messageTitle)
                        setMessage(messageBody)
                        setPositiveButton(getContext().getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                            // This teardown matches the expired case, but it ends by calling
                            // onErrorResolved rather than navigating.
                            Bootstrapper.stopForegroundService()

                            // For Signal Loss Channel only -
                            Bootstrapper.mediaSoundManager
                                .stopChannel("Signal Loss Notification Channel ID")

                            onErrorResolved()
                        }
                    }
                    // These two logs and the end-current-sensor event that follows them are all
                    // posted immediately, before the user dismisses the dialog.
                    logSensorEvent(
                        messageBody,
                        365,
                        ErrorType.SensorException.rawValue,
                        true
                    )

                    // log bottomBannerMessage as well.
                    logSensorEvent(
                        SENSOR_TERMINATED.rawValue,
                        AlarmEventType.ReplaceSensor.rawValue,
                        ErrorType.SensorScanUdoLogError.rawValue,
                        false
                    )

                    // reset sensor.
                    Bootstrapper.eventBus.sendEvent(MSLibre3EndCurrentSensorEvent())
                }

                SENSOR_NOT_YOURS -> {
                    // Uses the error_sensor_already_started strings, while the
                    // SENSOR_ALREADY_STARTED branch above uses the current_sensor strings, so
                    // editing one message does not change the other.
                    val messageTitle =
                        context.getString(R.string.error_sensor_already_started_title)
                    val messageBody = context.getString(R.string.error_sensor_already_started_msg)

                    context.showAlertDialog {
                        setTitle(messageTitle)
                        setMessage(messageBody)
                        setPositiveButton(getContext().getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                            onErrorResolved()
                        }
                    }

                    logSensorEvent(
                        messageBody,
                        372,
                        ErrorType.SensorException.rawValue,
                        true
                    )

                    // log bottomBannerMessage as well.
                    logSensorEvent(
                        SENSOR_NOT_YOURS.rawValue,
                        AlarmEventType.SensorNotYours.rawValue,
                        ErrorType.SensorScanUdoLogError.rawValue,
                        false
                    )
                }

                SENSOR_INSERTION_FAILURE -> {
                    val messageTitle = context.getString(R.string.error_sensor_insertion_failure_title)
                    val messageBody = context.getString(R.string.error_sensor_insertion_failure_msg)

                    context.showAlertDialog {
                        setTitle(messageTitle)
                        setMessage(messageBody)
                        setPositiveButton(getContext().getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                            // Unlike the expired and terminated cases, OK clears all app
                            // notifications and does not stop the foreground service.
                            Bootstrapper.tridentNotificationsManager.clearAllNotifications()
                            // For Signal Loss Channel only -
                            Bootstrapper.mediaSoundManager.stopChannel("Signal Loss Notification Channel ID")
                            onErrorResolved()
                        }
                    }

                    // Only the message-body event is posted here; no second event carries the raw
                    // error value.
                    logSensorEvent(
                        messageBody,
                        366,
                        ErrorType.SensorException.rawValue,
                        true
                    )
                }

                else -> {
                    // Other sensor errors are not handled here.
                }
            }
        }
    }

    /**
     * Dismisses the current dialog and navigates to the compatible sensors screen.
     */
    private fun dismissAndShowCompatibleSensors(dialogInterface: DialogInterface) {
        // The dialog is dismissed before navigating so it does not stay over the
        // compatible-sensors screen. onErrorResolved is not called on this path.
        dialogInterface.dismiss()
        navController.navigateByAction(R.id.compatibleSensorsFragment)
    }

    /**
     * Displays a new dialog with a neutral button which is used
     * for navigating to a screen showing Compatible Sensors.
     */
    private fun showDialogWithLearnMore(title: String, message: String) {
        // The neutral button routes through dismissAndShowCompatibleSensors, so only the OK button
        // reports resolution to the caller.
        context.showAlertDialog {
            setTitle(title)
            setMessage(message)
            setPositiveButton(getContext().getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                onErrorResolved()
            }
            setNeutralButton(getContext().getString(R.string.learn_more)) { dialog, _ ->
                dismissAndShowCompatibleSensors(dialog)
            }
        }
    }

    /**
     * Logs a sensor event with the given details and sends it to the event bus.
     */
    private fun logSensorEvent(
        bottomBannerMsg: String,
        errorCode: Int,
        errorType: Int,
        toast: Boolean
    ) {
        // Each call builds one LoggedEvent from its four arguments in order and posts it on the
        // shared Bootstrapper event bus. The handler keeps no record of what was sent.
        val loggingEvent = LoggedEvent(bottomBannerMsg, errorCode, errorType, toast)
        Bootstrapper.eventBus.sendEvent(loggingEvent)
    }
}
