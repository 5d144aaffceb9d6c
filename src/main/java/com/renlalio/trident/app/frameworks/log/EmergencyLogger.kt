/*
 * Appends timestamped, tagged messages with their exception traces to a lazily chosen file under
 * the app's external documents directory, or the current directory when that is unavailable.
 */
package com.renlalio.trident.app.frameworks.log

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * Writes messages to a file
 */
class EmergencyLogger(private val shouldLog: Boolean, context: Context) {

	val file: FileProxy by lazy {
		val directory = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: File("./")
		val path = directory.absolutePath
		if (shouldLog) {
			LogFile(path)
		} else {
			SecureFile(path)
		}
	}

	fun log(tag: String, message: String, e: Throwable) {
		if (!shouldLog) {
			return
		}
		// No separator sits between the date-tag prefix and the message.
		file.append(LogUtil.formatDateAndTag(tag) + LogUtil.formatMessage(message, e))
	}
}
