/*
 * A contract for entries that give their time both as a Joda DateTime and in milliseconds.
 */
package com.renlalio.trident.app.util

import org.joda.time.DateTime

interface TimestampedEntry {
    val entryDateTime: DateTime
    val entryTimeInMillis: Long
}
