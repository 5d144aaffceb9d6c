/*
 * Queues formatted log lines in a bounded channel, and a single background coroutine writes them
 * to a SecureFile in order, so callers of log never wait on disk. secureFileLogs stops that
 * consumer while the file's logs are collected, then starts a new one.
 */
package com.renlalio.trident.app.frameworks.log

import android.content.Context
import android.os.Environment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.io.File

@Suppress("unused")
class SecureFileLogger(context: Context) : AndroidLogger {

    private val CHANNEL_CAPACITY = 1000
    private val logFile: SecureFile by lazy {
        // getExternalFilesDir returns null when external storage is unavailable, so the path falls
        // back to the working directory.
        val path = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: File("./")
        SecureFile(path.absolutePath)
    }
    private val job = SupervisorJob()
    protected val scope = CoroutineScope(Dispatchers.Default + job)

    private val channel = Channel<String>(CHANNEL_CAPACITY)

    private var logjob = scope.launch {
        consumeLogFileWrite()
    }

    internal suspend fun consumeLogFileWrite() {
        while (true) {
            val data = channel.receive()
            logFile.append(data)
        }
    }

    override fun log(level: LoggerLevel, tag: String, message: String, throwable: Throwable?) {
        val writeString = "${LogUtil.formatDateAndTag(tag)}: ${LogUtil.formatMessage(message, throwable)}"
        // trySend never suspends; once 1000 lines are pending, the line is dropped.
        channel.trySend(writeString)
    }

    suspend fun secureFileLogs(): Array<File> {
        logjob.cancelAndJoin() // Stop the consumer and wait until it has finished
        val logs = logFile.secureFileLogs()
        // Lines sent while the consumer was stopped stay in the channel and are written by this
        // new consumer.
        logjob = scope.launch {
            consumeLogFileWrite()
        }
        return logs
    }

}
