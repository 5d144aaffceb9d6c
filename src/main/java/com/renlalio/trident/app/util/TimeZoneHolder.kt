/*
 * Wraps any TimeZone in a Serializable subclass that forwards every query and setter to the
 * wrapped zone. Only the wrapped zone's ID is written out. Reading the object back looks that ID
 * up again with TimeZone.getTimeZone, so custom offsets set on the original zone are not
 * preserved. wrapTimeZone is the entry point and returns the wrapper typed as a plain TimeZone.
 */
package com.renlalio.trident.app.util

import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.Date
import java.util.TimeZone

class TimeZoneHolder : Serializable {
    private var id: String = ""

    /**
     * Serializable [TimeZone] that delegates every call to a transient wrapped zone.
     */
    class WrappedTimeZone(@Transient private var wrappedTimeZone: TimeZone) :
      TimeZone(), Serializable {
        override fun getID(): String {
            return wrappedTimeZone.id
        }

        /**
         * This changes the wrapped zone's ID, which is also the ID that serialization writes.
         */
        override fun setID(id: String) {
            wrappedTimeZone.id = id
        }

        override fun getRawOffset(): Int {
            return wrappedTimeZone.rawOffset
        }

        override fun setRawOffset(offsetMillis: Int) {
            wrappedTimeZone.rawOffset = offsetMillis
        }

        override fun hasSameRules(timeZone: TimeZone): Boolean {
            return wrappedTimeZone.hasSameRules(timeZone)
        }

        override fun getOffset(time: Long): Int {
            return wrappedTimeZone.getOffset(time)
        }

        override fun inDaylightTime(time: Date): Boolean {
            return wrappedTimeZone.inDaylightTime(time)
        }

        override fun useDaylightTime(): Boolean {
            return wrappedTimeZone.useDaylightTime()
        }

        override fun getDSTSavings(): Int {
            return wrappedTimeZone.dstSavings
        }

        override fun getOffset(
          era: Int,
          year: Int,
          month: Int,
          day: Int,
          dayOfWeek: Int,
          timeOfDayMillis: Int
        ): Int {
            return wrappedTimeZone.getOffset(era, year, month, day, dayOfWeek, timeOfDayMillis)
        }

        /**
         * The ID is written after the default fields, and readObject must read the values back in
         * this same order.
         */
        private fun writeObject(out: ObjectOutputStream) {
            out.defaultWriteObject()
            out.writeUTF(wrappedTimeZone.id)
        }

        private fun readObject(input: ObjectInputStream) {
            input.defaultReadObject()
            // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown ID
            // deserializes as GMT.
            wrappedTimeZone = TimeZone.getTimeZone(input.readUTF())
        }
    }

    /**
     * The wrapped zone is transient, so Java serialization writes the TimeZone base state and the
     * ID of the zone it delegates to, which is looked up again when read back.
     */
    companion object {
        fun wrapTimeZone(tz: TimeZone): TimeZone {
            return WrappedTimeZone(tz)
        }
    }
}
