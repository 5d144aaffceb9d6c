/*
 * Five logging severities, mapped one-to-one onto android.util.Log priorities by LogUtil.
 */
package com.renlalio.trident.app.frameworks.log

enum class LoggerLevel {
  Debug,
  Verbose,
  Info,
  Warn,
  Error
}
