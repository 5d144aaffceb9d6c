/*
 * Shared helpers for entry builders: packing a sensor serial and a life count into a Long record
 * number, and naming a carbohydrate unit for upload. The packed serial is cached with the serial
 * that produced it, so repeated calls for one sensor skip the packing.
 */
package com.renlalio.trident.app.upload.model

import com.renlalio.trident.app.carbs.units.CarbohydrateUnit

abstract class BaseEntryBuilder {
    companion object {
        private var sensorUniqueIdCache: Long = 0L
        private var sensorSerialNumberCache: String =
            ""
        private val validChars = "0123456789ACDEFGHJKLMNPQRTUVWXYZ"
        private fun createUniqueReadingIdentifier(sensorSerialNumber: String, lifeCount: Int): Long {
            val uniqueId: Long
            if (sensorSerialNumberCache != sensorSerialNumber) {
                val sensorIdSanitized = removingInvalidCharacters(sensorSerialNumber)
                sensorSerialNumberCache = sensorSerialNumber
                var packedId: Long = 0L
                // each character adds 5 bits to the identifier
                for (element in sensorIdSanitized) {
                    packedId = packedId shl 5
                    // Each kept character becomes its index in validChars, five bits wide, after
                    // uppercasing. For "AC", A is 10 and C is 11, so (10 shl 5) or 11 gives 331.
                    packedId = packedId or validChars.indexOf(element.uppercaseChar()).toLong()
                    sensorUniqueIdCache = packedId
                }
                uniqueId = packedId
            } else {
                uniqueId = sensorUniqueIdCache
            }
            // The life count fills the low 19 bits under the packed serial, so 331 with life count
            // 5 gives 331 × 524288 + 5 = 173539333. Only the last nine characters fit above those
            // 19 bits in a Long.
            val readingLsb = (uniqueId shl 19) or lifeCount.toLong()
            return readingLsb

        }

        private fun removingInvalidCharacters(sensorSerialNo: String): String {
            return Regex("[^A-Za-z0-9 ]").replace(sensorSerialNo, "")
        }

        fun generateRecordNumber(lifeCount: Int, sensorId: String): Long {

            return createUniqueReadingIdentifier(sensorId, lifeCount)
        }

        /**
         * null is treated as grams; only SERVINGS yields "servings", and every other unit yields
         * "grams of carbs".
         */
        fun transformCarbohydrateUnit(unit: CarbohydrateUnit?): String {
            var unit = unit
            val carbsUnit: String
            unit = unit ?: CarbohydrateUnit.GRAMS
            carbsUnit = if (unit == CarbohydrateUnit.SERVINGS) {
                "servings"
            } else {
                "grams of carbs"
            }
            return carbsUnit
        }
    }
}
