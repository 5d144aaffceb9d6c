/*
 * Runs the agreements check once a day. A repeating elapsed-time alarm first fires one day after
 * setup, then every 86,400,000 ms (24 × 60 × 60 × 1000). Each delivery launches the check on the
 * IO dispatcher.
 */
package com.renlalio.trident.app.services.notificationReceivers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.renlalio.trident.app.agreements.AgreementsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PeriodicTaskReceiver : BroadcastReceiver() {
    companion object {
        private val TAG = javaClass.name
        fun startPeriodicTaskAlarmManager(context: Context) {
            val requestCode = 1015
            val intentWithId = Intent(context, PeriodicTaskReceiver::class.java)

            // Flags of 0 reuse any matching PendingIntent, so a repeated setup replaces the same
            // alarm instead of adding a second one.
            PendingIntent.getBroadcast(
                context, requestCode, intentWithId, 0
            )?.let { pendingIntent: PendingIntent ->
                // Repeats once a day
                (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).setRepeating(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 86400000L,
                    86400000L,
                    pendingIntent
                )
                TAG
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        context ?: return

        val scope = CoroutineScope(Dispatchers.IO)
        // The check runs in a new scope, and onReceive returns without waiting for it.
        scope.launch {
            AgreementsManager.checkAgreements()
        }
    }


}
