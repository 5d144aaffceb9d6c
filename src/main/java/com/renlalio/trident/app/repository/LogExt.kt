package com.renlalio.trident.app.repository

import com.renlalio.trident.app.frameworks.utils.Logger

/**
 * Logs this text at debug level, tagged with the calling class.
 */
fun String.logD() = Logger.debug { this }

/**
 * Logs this text at info level, tagged with the calling class.
 */
fun String.logI() = Logger.info { this }
