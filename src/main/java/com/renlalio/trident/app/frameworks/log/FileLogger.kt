/*
 * Writes each message to logcat and queues a timestamped copy for a LogFile in the app's external
 * documents directory. One coroutine on the Default dispatcher drains the bounded channel in send
 * order, so file appends happen off the caller's thread.
 */
package com.renlalio.trident.app.frameworks.log

import android.content.Context
import android.os.Environment
import android.util.Log
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

/**
 * Writes messages to a file
 */
class FileLogger(context: Context) : AndroidLogger {

  private val logFile: LogFile by lazy {
    val directory = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
    val path = (directory ?: File("./")).absolutePath
    LogFile(path)
  }

  private val CHANNEL_CAPACITY = 1000
  private val job = Job()
  private var scope = CoroutineScope(Dispatchers.Default + job)

  private val channel = Channel<String>(capacity = CHANNEL_CAPACITY).apply {
    scope.launch {
      this@apply.consumeEach { element ->
        logFile.append(element)
      }
    }
  }

  override fun log(level: LoggerLevel, tag: String, message: String, throwable: Throwable?) {
    // The logcat tag keeps the text after the last dot, cut to its last 23 characters.
    Log.println(
      LogUtil.loggerLevelToAndroidLogPriority(level),
      tag.substringAfterLast('.').takeLast(MAX_TAG_LENGTH),
      LogUtil.formatMessage(message, throwable)
    )

    val messageFileLoggerAdjusted = LogUtil.formatDateAndTag(tag) +
      ": " + LogUtil.formatMessage(message, throwable)
    // trySend never suspends: with 1000 messages pending, this file copy is dropped and the failed
    // result is ignored.
    channel.trySend(messageFileLoggerAdjusted)
  }

  companion object {
    /**
     * Android log tag can not be longer than 23 characters
     */
    private const val MAX_TAG_LENGTH = 23
  }
}
