/*
 * Turns an AlarmConditionFailure into a non-cancelable alert dialog that explains why alarms can't
 * fire, often with a button that opens the matching system settings. handleAlarmUnavailableFailure
 * is the only public entry for failures and hands each subtype to its own private handler. Every
 * handler first dismisses the dialog held in currentShownDialog and then stores the one it shows,
 * so only one of these dialogs is tracked at a time. A Success value only closes the current
 * dialog, and dismissDialog lets the host close it directly.
 */
package com.renlalio.trident.app.core.alarms

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.SystemSettingsHelper
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.gb.R

/**
 * Results from settings screens return by two paths: DND access through the activity's result
 * launcher, battery optimization through the fragment's startActivityForResult. Both use the
 * requestCode carried in the event.
 */
class AlarmUnavailableDialogHelper(
    private val activity: Activity,
    private val fragment: Fragment // only used for battery
) {

    /**
     * Holds the last dialog any handler showed and is null until the first one. Each handler
     * dismisses it before replacing it, so a newer failure closes the older dialog rather than
     * stacking on top of it.
     */
    private var currentShownDialog: AlertDialog? = null

    /**
     * Does nothing while no dialog has been shown yet.
     */
    fun dismissDialog() {
        currentShownDialog?.dismiss()
    }

    private fun handleDndAccessDenied(event: AlarmConditionFailure.DndAccessFailed) {
        currentShownDialog?.dismiss()
        // The dismiss above runs first, so an old dialog is closed even when this check returns
        // early and no DND dialog is shown.
        if (NotificationUtils.isAlarmsUnavailableDnd()) { return }

        currentShownDialog = activity.showAlertDialog {
            setTitle(activity.getString(R.string.alarms_unavailable_title))
            setIcon(R.drawable.ic_svg_icon_alarm_unavailable)

            setMessage(activity.getString(R.string.alarms_unavailable_dnd_access))
            // Non-cancelable, like every dialog here: back or an outside tap won't close it, so
            // the user must press one of its buttons.
            setCancelable(false)
            // The cast means activity must be a TridentMainActivity for this button to work. The
            // event's requestCode goes into the intent as an extra so the returned result can be
            // matched to this request.
            setPositiveButton(R.string.nav_phone_settings) { dialog, _ ->
                dialog.dismiss()
                (activity as TridentMainActivity).getResultLauncher().launch(
                    Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                        .putExtra("EXTRA_REQUEST_CODE", event.requestCode))
            }
            setNegativeButton(R.string.cancel){ dialog, _ ->
                dialog.dismiss()
            }
        }
    }

    private fun handleBluetoothNotEnabled(event: AlarmConditionFailure.BluetoothFailed){
        currentShownDialog?.dismiss()
        currentShownDialog = activity.showAlertDialog {
            setTitle(activity.getString(R.string.enable_bluetooth_title))
            setIcon(R.drawable.ic_svg_icon_alarm_unavailable)
            setCancelable(false)
            // This TextView gets a font but is never passed to the builder, so the dialog's look
            // is unaffected by it.
            val alerter = TextView(context)
            alerter.typeface = Typeface.createFromAsset(alerter.context.assets, "fonts/SourceSansPro-Regular.ttf")
            // The message text comes from the event rather than a string resource, so whoever
            // creates the failure decides the wording; this holds for every handler except the DND
            // one.
            setMessage(event.msg)
            setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
            }
        }
    }

    private fun handleNotificationsOff(event: AlarmConditionFailure.NotificationsOff) {
        currentShownDialog?.dismiss()
        currentShownDialog = activity.showAlertDialog {
            setTitle(activity.getString(R.string.alarms_unavailable_title))
            setIcon(R.drawable.ic_svg_icon_alarm_unavailable)

            setMessage(event.msg)
            setCancelable(false)
            setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            setPositiveButton(activity.getString(R.string.settingsMenuTitle)) { dialog, _ ->
                dialog.dismiss()
                // Opens the app-level notification settings, not one channel's settings.
                NotificationUtils.openAppNotificationSettings()
            }
        }
    }

    /**
     * Informational only: a single OK button and no shortcut to the sound settings.
     */
    private fun handleSystemSoundMuted(event: AlarmConditionFailure.SystemSoundMuted) {
        currentShownDialog?.dismiss()
        currentShownDialog = activity.showAlertDialog {
            setTitle(activity.getString(R.string.alarms_unavailable_title_off))
            setIcon(R.drawable.ic_svg_icon_alarm_unavailable)

            setMessage(event.msg)
            setCancelable(false)
            setPositiveButton(activity.getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
            }
        }
    }

    private fun handleNotificationChannelFailed(event: AlarmConditionFailure.NotificationChannelFailed){
        currentShownDialog?.dismiss()
        currentShownDialog = activity.showAlertDialog {
            setTitle(R.string.alarms_unavailable_title)
            setIcon(R.drawable.ic_svg_icon_alarm_unavailable)
            setMessage(event.msg)
            setCancelable(false)
            setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            setPositiveButton(R.string.settingsMenuTitle) { dialog, _ ->
                dialog.dismiss()
                // Same settings target as the notifications-off dialog; only the failure type and
                // the message differ.
                NotificationUtils.openAppNotificationSettings()
            }
        }
    }

    private fun handleBatteryOptimizationFailed(event: AlarmConditionFailure.BatteryOptimizationFailed){
        currentShownDialog?.dismiss()
        currentShownDialog = activity.showAlertDialog {
            setTitle(activity.getString(R.string.battery_optimization_on))
            setIcon(R.drawable.ic_svg_icon_alarm_unavailable)
            setMessage(event.msg)
            setCancelable(false)

            // Next is the only button, so the user can't decline here and is always taken to the
            // battery-optimization exemption screen.
            setPositiveButton(activity.getString(R.string.next)) { dialog, _ ->
                dialog.dismiss()
                // Started through the fragment, so the result goes to the fragment's
                // onActivityResult with event.requestCode rather than to the activity's launcher.
                fragment.startActivityForResult(SystemSettingsHelper.ignoreBatteryOptimizationsIntent,
                    event.requestCode
                )
            }
        }
    }

    private fun handleSeriousNotificationDndFailed(event: AlarmConditionFailure.SeriousNotificationDndFailed){
        currentShownDialog?.dismiss()
        currentShownDialog = activity.showAlertDialog {
            setTitle(activity.getString(R.string.alarms_unavailable_serious_low))
            setIcon(R.drawable.ic_svg_icon_alarm_unavailable)

            setMessage(event.msg)
            setCancelable(false)
            setNegativeButton(activity.getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            setPositiveButton(activity.getString(R.string.settings)) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                // Opens the settings of the channel named in the event, unlike the handlers above
                // that open the app-level notification page.
                NotificationUtils.openChannelSettings(activity, event.channelId)
            }
        }
    }

    private fun handleSensorActiveFailed(event: AlarmConditionFailure.SensorActiveFailed){
        currentShownDialog?.dismiss()
        currentShownDialog = activity.showAlertDialog {
            setCancelable(false)
            setTitle(activity.getString(R.string.alarms_unavailable_title))
            setIcon(R.drawable.ic_svg_icon_alarm_unavailable)
            setMessage(event.msg)
            setCancelable(false)

            setPositiveButton(activity.getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
            }
        }
    }

    /**
     * A single OK button; signal loss offers no settings action.
     */
    private fun handleSensorSignalFailed(event: AlarmConditionFailure.SensorSignalFailed){
        currentShownDialog?.dismiss()
        currentShownDialog = activity.showAlertDialog {
            setTitle(activity.getString(R.string.signal_loss_title))
            setIcon(R.drawable.ic_svg_icon_alarm_unavailable)

            setMessage(event.msg)
            setCancelable(false)
            setPositiveButton(activity.getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
            }
        }
    }

    fun handleAlarmUnavailableFailure(alarmConditionFailure: AlarmConditionFailure){
        // Each listed subtype maps to exactly one handler. A new subtype gets a dialog only once
        // it has its own branch here.
        when (alarmConditionFailure) {
            is AlarmConditionFailure.DndAccessFailed -> handleDndAccessDenied(alarmConditionFailure)
            is AlarmConditionFailure.BluetoothFailed -> handleBluetoothNotEnabled(alarmConditionFailure)
            is AlarmConditionFailure.NotificationsOff -> handleNotificationsOff(alarmConditionFailure)
            is AlarmConditionFailure.SystemSoundMuted -> handleSystemSoundMuted(alarmConditionFailure)
            is AlarmConditionFailure.NotificationChannelFailed -> handleNotificationChannelFailed(alarmConditionFailure)
            is AlarmConditionFailure.BatteryOptimizationFailed -> handleBatteryOptimizationFailed(alarmConditionFailure)
            is AlarmConditionFailure.SeriousNotificationDndFailed -> handleSeriousNotificationDndFailed(alarmConditionFailure)
            is AlarmConditionFailure.SensorActiveFailed -> handleSensorActiveFailed(alarmConditionFailure)
            is AlarmConditionFailure.SensorSignalFailed -> handleSensorSignalFailed(alarmConditionFailure)
            is AlarmConditionFailure.Success -> {
                // Success shows nothing new and only closes whatever failure dialog is still open.
                currentShownDialog?.dismiss()
            }
        }
    }
}
