/*
 * Formatting helpers for the loggers: a timestamp-and-tag prefix, message text with an optional
 * stack trace, and LoggerLevel to android.util.Log priority mapping.
 */
package com.renlalio.trident.app.frameworks.log

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LogUtil {

	private val logMessageDateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZZZZZ", Locale.US)

	/**
	 * Formatting is synchronized because this one SimpleDateFormat is shared across threads and is
	 * not thread-safe.
	 */
	fun formatDateAndTag(tag: String) = synchronized(logMessageDateFormatter) { logMessageDateFormatter.format(Date()) } + " ->  " + tag

	fun formatMessage(message: String, throwable: Throwable? = null): String {
		val ifExceptionPresent = if (throwable != null) {
			(getStackTraceString(throwable)) + '\n'
		} else {
			""
		}

		// The result always ends in a newline; a throwable's trace follows the message and gets
		// its own trailing newline.
		return message + '\n' + ifExceptionPresent
	}

	fun getStackTraceString(throwable: Throwable): String {
		val result = StringWriter()
		val printWriter = PrintWriter(result, false)
		throwable.printStackTrace(printWriter)
		printWriter.flush()
		return result.toString()
	}

	fun loggerLevelToAndroidLogPriority(loggerLevel: LoggerLevel) =
		when (loggerLevel) {
			LoggerLevel.Verbose -> Log.VERBOSE
			LoggerLevel.Debug -> Log.DEBUG
			LoggerLevel.Info -> Log.INFO
			LoggerLevel.Warn -> Log.WARN
			LoggerLevel.Error -> Log.ERROR
		}
}
