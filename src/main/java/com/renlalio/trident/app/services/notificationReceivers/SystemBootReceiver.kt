/*
 * On each delivery, starts the service through Bootstrapper, and throws IllegalStateException when
 * no context is supplied.
 */
package com.renlalio.trident.app.services.notificationReceivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.renlalio.trident.app.startup.Bootstrapper

class SystemBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        context ?: throw IllegalStateException("context was null while trying to boot MobileForegroundService")

        Bootstrapper.startService()
    }
}
