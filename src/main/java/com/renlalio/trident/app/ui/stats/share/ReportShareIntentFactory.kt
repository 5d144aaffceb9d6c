/*
 * Builds an ACTION_SEND intent that shares a report screen as a PNG image. createShareIntent
 * stores the caller's context in a lateinit field that the helpers read, so it must be assigned
 * before anything else runs. buildShareIntent formats the file name, saveBitmapToFile writes the
 * bitmap into the cache reports folder, and FileProvider turns that file into a content URI. Any
 * throwable along the way is passed to onError, and the result is then null.
 */
package com.renlalio.trident.app.ui.stats.share

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import com.renlalio.trident.app.database.provider.ReportsFileProvider
import com.freestylelibre3.app.gb.R
import java.io.File
import java.io.FileOutputStream

class ReportShareIntentFactory(
    private val reportNameFormatter: ReportNameProvider = ReportNameFormatter()
) : ShareIntentFactory {

    private lateinit var applicationContext: Context
    private val IMAGE_TYPE = "image/png"
    private val FILE_PROVIDER_EXTENSION = ".fileprovider"
    private val PNG_EXTENSION = ".png"
    private val IMAGE_QUALITY = 100
    private val REPORTS_FOLDER = "/reports/"

    private fun saveBitmapToFile(bitmap: Bitmap, reportName: String): File {
        // createTempFile adds random characters between the prefix and the suffix and throws if
        // the prefix is shorter than three characters.
        val imageFile = File.createTempFile(
            reportName + ReportsFileProvider.SPLIT_CHARACTER,
            PNG_EXTENSION,
            getReportsDirectory()
        )

        FileOutputStream(imageFile).use { fout ->
            bitmap.compress(Bitmap.CompressFormat.PNG, IMAGE_QUALITY, fout)
            fout.flush()
        }

        return imageFile
    }

    private fun getReportsDirectory(): File {
        val cacheDir = applicationContext.cacheDir
        val folder = File(cacheDir.path + REPORTS_FOLDER)

        // mkdir creates only the last folder, relying on the cache directory already existing.
        if (!folder.exists()) {
            folder.mkdir()
            return folder
        }

        // Deletes earlier report images, so only the newest one stays in the folder; a null from
        // listFiles is simply skipped.
        folder.listFiles()?.forEach {
            it.delete()
        }

        return folder
    }

    private fun buildShareIntent(
        bitmap: Bitmap,
        reportName: String,
        dateHeader: String
    ): Intent {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(
            Intent.EXTRA_STREAM,
            getBitmapUri(bitmap, reportNameFormatter.formatReportName(reportName, dateHeader))
        )
        shareIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            applicationContext.getString(R.string.reportShareSubjectFormat, reportName, dateHeader)
        )
        shareIntent.type = IMAGE_TYPE
        // Lets the receiving app read the content URI without holding any file permission of its
        // own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return shareIntent
    }

    private fun getBitmapUri(
        bitmap: Bitmap,
        reportName: String
    ): Uri {
        val file = saveBitmapToFile(bitmap, reportName)
        val authority = "com.freestylelibre3.app.gb" + FILE_PROVIDER_EXTENSION

        // Throws IllegalArgumentException if the file lies outside the paths configured for this
        // authority, and that throwable reaches onError.
        return FileProvider.getUriForFile(
            applicationContext,
            authority,
            file
        )
    }

    override fun createShareIntent(
        _applicationContext: Context,
        reportScreenBitmap: Bitmap,
        reportName: String,
        dateHeader: String,
        onError: (Throwable) -> Unit
    ) : Intent? {
        return try {
            // Assigned inside the try so that an error raised by the helpers that read this
            // context is still routed to onError.
            applicationContext = _applicationContext
            buildShareIntent(reportScreenBitmap, reportName, dateHeader)
        } catch (e: Throwable) {
            onError.invoke(e)
            null
        }
    }
}
