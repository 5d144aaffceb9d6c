package com.renlalio.trident.app.ui.stats.share

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap

/**
 * Implementations may return null; ReportShareIntentFactory does so after passing the failure to
 * onError.
 */
interface ShareIntentFactory {

    /**
     * Creates an intent to saves image on the file system
     * using the FileProvider
     */
    fun createShareIntent(
        context: Context,
        reportScreenBitmap: Bitmap,
        reportName: String,
        dateHeader: String,
        onError: (Throwable) -> Unit
    ): Intent?
}
