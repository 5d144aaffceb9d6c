package com.renlalio.trident.app.util

import com.renlalio.trident.app.frameworks.utils.Logger

/**
 * Compares the failed alarm conditions of one check with those of the check before.
 */
object ConditionListComparator {

    /**
     * True when the lists differ in length or in any position.
     */
    fun <T> differs(previous: List<T>, current: List<T>): Boolean = previous != current

    /**
     * Logs both lists at debug level under the given tag.
     */
    fun <T> logComparison(logger: Logger, tag: String, previous: List<T>, current: List<T>) {
        logger.debug(tag, "Failed conditions before: $previous, now: $current")
    }
}
