/*
 * Copies a bundled raw MP3 into the shared notifications folder so it can be picked as a
 * notification sound. The copy runs on the IO dispatcher. On Android Q and later it inserts a
 * MediaStore row; on older versions it writes a file to the public notifications directory. Both
 * paths return true without copying when a file with the target name already exists. Both copy
 * through copyStream, which closes both streams.
 */
package com.renlalio.trident.app.util

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SoundUtils {
    private const val LIBRE3_PREFIX = "FreeStyle Libre 3 - "
    private const val MIME_TYPE_AUDIO_MP3 = "audio/mp3"

    /**
     * The target name is the fixed prefix, then the sound name, then the .mp3 extension. The
     * MediaStore path and the file path both use it, and the existence check looks it up.
     */
    private fun buildSoundFileName(soundName: String): String = "${LIBRE3_PREFIX}${soundName}.mp3"

    suspend fun copySoundFileToSharedNotifications(
        context: Context,
        soundName: String,
        soundRawId: Int,
    ): Boolean = withContext(Dispatchers.IO) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            insertSoundIntoMediaStore(context, soundName, soundRawId)
        } else {
            writeSoundToPublicDirectory(context, soundName, soundRawId)
        }
    }

    fun insertSoundIntoMediaStore(
        context: Context,
        soundName: String,
        soundRawId: Int,
    ): Boolean {
        val targetSoundName = buildSoundFileName(soundName)
        // The check matches on display name only, so an existing entry with this name is never
        // replaced.
        if (soundFileExists(context, targetSoundName)) {
            return true
        }

        val contentValues = ContentValues().apply {
            put(MediaStore.Audio.Media.DISPLAY_NAME, targetSoundName)
            put(MediaStore.Audio.Media.MIME_TYPE, MIME_TYPE_AUDIO_MP3)
            put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_NOTIFICATIONS)
            put(MediaStore.Audio.Media.IS_NOTIFICATION, true)
        }

        val soundUri: Uri? = context.contentResolver.insert(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            contentValues,
        )

        return if (soundUri != null) {
            // If no output stream can be opened, the method returns false and the inserted row
            // stays in place.
            val outputStream: OutputStream =
                context.contentResolver.openOutputStream(soundUri) ?: return false
            val inputStream = context.resources.openRawResource(soundRawId)
            try {
                copyStream(inputStream, outputStream)
                true
            } catch (e: IOException) {
                // Removes the row inserted above so that a failed copy leaves no half-written
                // entry.
                context.contentResolver.delete(soundUri, null, null)
                false
            }
        } else {
            false
        }
    }

    fun writeSoundToPublicDirectory(
        context: Context,
        soundName: String,
        soundRawId: Int,
    ): Boolean {
        val targetSoundName = buildSoundFileName(soundName)
        val targetDirectory = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_NOTIFICATIONS,
        )
        val targetFile = File(targetDirectory, targetSoundName)
        if (targetFile.exists()) {
            return true
        }
        // Returns false when the file could not be created, for example because it appeared after
        // the exists check.
        if (!targetFile.createNewFile()) {
            return false
        }

        // Any failure while opening or copying the two streams makes this return false and
        // removes the partial file.
        return runCatching {
            val outputStream = FileOutputStream(targetFile)
            val inputStream = context.resources.openRawResource(soundRawId)
            copyStream(inputStream, outputStream)
        }.onFailure { targetFile.delete() }.isSuccess
    }

    fun getRawResourceUri(context: Context, soundRawId: Int): Uri {
        // The numeric resource id is used as the path segment under the app's package name.
        return Uri.parse("android.resource://${context.packageName}/$soundRawId")
    }

    fun soundFileExists(context: Context, soundFileName: String): Boolean {
        val cursor = context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            null,
            MediaStore.Audio.Media.DISPLAY_NAME + "==?",
            arrayOf(soundFileName),
            null,
        )
        // A null cursor counts as not found, and use closes the cursor after the count is read.
        return cursor?.use { it.count > 0 } ?: false
    }

    fun copyStream(inputStream: InputStream, outputStream: OutputStream) {
        try {
            val buffer = ByteArray(1024)
            var length = inputStream.read(buffer)
            // read returns -1 at end of stream, which ends the loop.
            while (length > 0) {
                outputStream.write(buffer, 0, length)
                length = inputStream.read(buffer)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // The exception is rethrown so that callers can delete their partial output.
            throw e
        } finally {
            // The nested finally closes the input stream even when closing the output stream
            // throws.
            try {
                outputStream.close()
            } finally {
                inputStream.close()
            }
        }
    }
}
