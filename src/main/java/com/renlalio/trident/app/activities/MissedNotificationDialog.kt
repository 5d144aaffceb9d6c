/*
 * Fills an alert dialog builder that tells the user alarms are unavailable. The dialog offers
 * either cancel or a jump to the phone's notification settings.
 */
package com.renlalio.trident.app.activities

import android.content.DialogInterface
import com.renlalio.trident.app.core.alarms.MissedNotificationInfo
import com.renlalio.trident.app.util.NotificationUtils
import com.freestylelibre3.app.gb.R
import androidx.appcompat.app.AlertDialog

class MissedNotificationDialog(private val missedNotification: MissedNotificationInfo, private val activity: TridentMainActivity) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder.setTitle(R.string.alarms_unavailable_title)
        // Back presses and outside taps do not close the dialog, so the user must pick one of the
        // two buttons.
        builder.setCancelable(false)
        builder.setMessage(R.string.enable_notifications_msg)
        builder.setIcon(R.drawable.ic_svg_icon_alarm_unavailable)
        builder.setNegativeButton(R.string.cancel_UPPERCASE) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
        builder.setPositiveButton(R.string.nav_phone_settings) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
            // A non-null channelId opens that channel's settings page. A null one falls through
            // the elvis to the app-wide notification settings instead.
            missedNotification.channelId?.run {
                NotificationUtils.openChannelSettings(activity, this)
            } ?: NotificationUtils.openAppNotificationSettings()
        }

    }
}
