package com.renlalio.trident.app.core.managers

import com.renlalio.trident.app.frameworks.utils.Logger

/**
 * Logs the message at debug level, tagged with the calling class.
 */
internal fun log(message: () -> Any?) = Logger.debug(message = message)
