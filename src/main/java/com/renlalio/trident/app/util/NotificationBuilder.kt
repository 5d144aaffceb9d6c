package com.renlalio.trident.app.util

import android.content.Context
import androidx.core.app.NotificationCompat

/**
 * Builder that also puts content text into a BigTextStyle so it can expand; it throws on a null
 * context or channel.
 */
class NotificationBuilder(
    context: Context?,
    notificationChannel: String?
) : NotificationCompat.Builder(context!!, notificationChannel!!) {

    /**
     * Setting content text replaces any style set earlier.
     */
    override fun setContentText(sequence: CharSequence?): NotificationCompat.Builder = apply {
        super.setStyle(NotificationCompat.BigTextStyle().bigText(sequence))
        super.setContentText(sequence)
    }
}
