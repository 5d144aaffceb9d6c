package com.renlalio.trident.app.frameworks.log

/**
 * A Logger Interface, which writes to Android Log and the a [LogFile]
 */
interface AndroidLogger {
  /**
   * throwable defaults to null, so callers can log without an exception.
   */
  fun log(level: LoggerLevel, tag: String, message: String, throwable: Throwable? = null)
}
