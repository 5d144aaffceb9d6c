/*
 * Process-wide logging front end that forwards messages to a regular file logger and to a secure
 * file logger. The regular logger is created only when logging is enabled, while init always
 * creates the secure one. Each level method does nothing until init has set the matching logger,
 * and the lambda overloads build the message only when a logger exists. When no tag is given, the
 * tag is taken from the calling class by walking the current stack trace.
 */
package com.renlalio.trident.app.frameworks.utils

import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.frameworks.log.AndroidLogger
import com.renlalio.trident.app.frameworks.log.FileLogger
import com.renlalio.trident.app.frameworks.log.LoggerLevel
import com.renlalio.trident.app.frameworks.log.SecureFileLogger
import java.io.File

object Logger {

    /**
     * Frames 0 and 1 are getTagFromStack and log. The first later frame outside this class is the
     * caller whose class becomes the tag.
     */
    private const val CALL_STACK_INDEX = 2
    /**
     * Tags longer than this are cut, matching the limit that older Android releases place on log
     * tags.
     */
    private const val MAX_TAG_LENGTH = 23

    /**
     * Strips trailing anonymous-class suffixes, so "a.b.Foo$1$2" becomes "a.b.Foo" and then the
     * tag "Foo".
     */
    private val ANONYMOUS_CLASS = Regex("(\\$\\d+)+$")
    private var logger: AndroidLogger? = null

    private var secureLogger: AndroidLogger? = null

    /**
     * Level used by both verbose overloads, so changing it changes how verbose calls are recorded.
     */
    @JvmField
    var logLevel = LoggerLevel.Verbose

    private fun createStackElementTag(element: StackTraceElement): String {
        val tag = ANONYMOUS_CLASS.replace(element.className, "")
        return trimTag(tag.substringAfterLast("."))
    }

    @JvmStatic
    fun debug(throwable: Throwable? = null, tag: String? = null, message: () -> Any?) {
        logger?.let { log(it, tag, message(), throwable, LoggerLevel.Debug) }
    }

    @JvmStatic
    @JvmOverloads
    fun diagnoseLog(tag: String, message: String, throwable: Throwable? = null) {
        // Diagnostic lines go to the secure log without the throwable, and to the regular log with
        // it when that logger exists.
        secureLogger?.let { log(it, tag, message, null, LoggerLevel.Debug) }
        logger?.let { log(it, tag, message, throwable, LoggerLevel.Debug) }
    }

    @JvmStatic
    fun error(throwable: Throwable? = null, tag: String? = null, message: () -> Any?) {
        logger?.let { log(it, tag, message(), throwable, LoggerLevel.Error) }
    }

    private fun getTagFromStack(): String {
        // Frames from Logger itself are skipped, including generated overload and default-argument
        // methods, and an empty remainder yields "Unknown".
        return fun StackTraceElement.(): String {
            return createStackElementTag(this)
        }
            .invoke(
                Throwable().stackTrace.drop(CALL_STACK_INDEX)
                    .firstOrNull { it.className != Logger::class.java.name } ?: return "Unknown"
            )
    }

    @JvmStatic
    fun info(throwable: Throwable? = null, tag: String? = null, message: () -> Any?) {
        logger?.let { log(it, tag, message(), throwable, LoggerLevel.Info) }
    }

    private fun trimTag(tag: String): String {
        return if (tag.length > MAX_TAG_LENGTH) {
            tag.substring(0, MAX_TAG_LENGTH)
        } else {
            tag
        }
    }

    @JvmStatic
    fun verbose(throwable: Throwable? = null, tag: String? = null, message: () -> Any?) {
        logger?.let { log(it, tag, message(), throwable, logLevel) }
    }

    @JvmStatic
    fun warn(throwable: Throwable? = null, tag: String? = null, message: () -> Any?) {
        logger?.let { log(it, tag, message(), throwable, LoggerLevel.Warn) }
    }

    fun init(
        tridentMainApplication: TridentMainApplication,
        loggingEnable: Boolean
    ) {
        if (loggingEnable) {
            logger = FileLogger(tridentMainApplication)
        }
        // Created regardless of loggingEnable, so diagnoseLog and secureFileLogs work even when
        // regular logging is off.
        secureLogger = SecureFileLogger(tridentMainApplication)
    }

    fun log(
        logger: AndroidLogger,
        customTag: String?,
        message: Any?,
        throwable: Throwable?,
        level: LoggerLevel
    ) {
        // A null message is logged as the text "null".
        logger.log(level, customTag ?: getTagFromStack(), message.toString(), throwable)
    }

    /**
     * Returns an empty array if init has not run or if the secure logger is some other
     * AndroidLogger type.
     */
    suspend fun secureFileLogs(): Array<File> =
        (secureLogger as? SecureFileLogger)?.secureFileLogs()
            ?: emptyArray()

    @JvmStatic
    @JvmOverloads
    fun debug(tag: String?, message: String?, throwable: Throwable? = null) {
        logger?.let { log(it, tag, message, throwable, LoggerLevel.Debug) }
    }

    @JvmStatic
    @JvmOverloads
    fun error(tag: String?, message: String?, throwable: Throwable? = null) {
        logger?.let { log(it, tag, message, throwable, LoggerLevel.Error) }
    }

    @JvmStatic
    @JvmOverloads
    fun info(tag: String?, message: String?, throwable: Throwable? = null) {
        logger?.let { log(it, tag, message, throwable, LoggerLevel.Info) }
    }

    @JvmStatic
    @JvmOverloads
    fun verbose(tag: String?, message: String?, throwable: Throwable? = null) {
        logger?.let { log(it, tag, message, throwable, logLevel) }
    }

    @JvmStatic
    @JvmOverloads
    fun warn(tag: String?, message: String?, throwable: Throwable? = null) {
        logger?.let { log(it, tag, message, throwable, LoggerLevel.Warn) }
    }
}
