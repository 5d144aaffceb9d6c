package com.renlalio.trident.app.upload.UDOWorker

enum class RecordType(val rawValue: Int) {
    /**
     * The element contains a simple glucose measurement.
     */
    GLUCOSE(0x00),

    /**
     * The element contains a rapid-acting insulin measurement.
     */
    RAPID_ACTING_INSULIN(0x01),

    /**
     * The element contains a long-acting insulin measurement.
     */
    LONG_ACTING_INSULIN(0x03),

    /**
     * The element contains a food measurement.
     */
    FOOD(0x04),

    /**
     * The element contains an exercise measurement.
     */
    EXERCISE(0x05),

    /**
     * The element contains an alarm measurement.
     */

    ALARM(0x07),

    /**
     * The element contains a smart tag.
     */
    SMART_TAG(0x10),

    /**
     * The element contains a CGM startup.
     */
    SENSOR_START(0x20),

    /**
     * The element contains an error measurement.
     */
    ERROR(0x21);

    companion object {
        var RECORD_TYPE_BITS = 0x8

        /*
         * Mix record type with internal id
         */
        private fun createUniqueIdentifier(value: Int, rawValue: Int): Int {
            // Kotlin infix calls share one precedence and group left to right, so this is (value
            // shl 8) or rawValue. Example: value 5, LONG_ACTING_INSULIN (0x03) gives 1280 or 3 =
            // 1283 (0x503).
            return value shl RECORD_TYPE_BITS or rawValue
        }

        fun transformId(value: Int, rawValue: Int): Long {
            // The shift happens on Int before widening, so value must stay below 2^23 to survive
            // intact.
            val actualId = createUniqueIdentifier(value, rawValue).toLong()
            return actualId
        }
    }
}
