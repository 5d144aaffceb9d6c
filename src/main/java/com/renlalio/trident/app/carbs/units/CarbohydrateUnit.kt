/*
 * Maps carbohydrate units to and from stored integer codes, used by the carb unit setting. Any
 * unknown code yields null instead of a default.
 */
package com.renlalio.trident.app.carbs.units

enum class CarbohydrateUnit(val serializedValue: Int) {
    GRAMS(0),
    SERVINGS(1),
    NONE(3);

    companion object {
        fun fromSerializedValue(input: Int): CarbohydrateUnit? {
            return when(input) {
                GRAMS.serializedValue -> GRAMS
                SERVINGS.serializedValue -> SERVINGS
                NONE.serializedValue -> NONE
                else -> null
            }
        }

        /**
         * The text must be an integer, for example "1" gives SERVINGS; other text makes toInt
         * throw NumberFormatException.
         */
        fun fromSerializedString(serializedValue: String): CarbohydrateUnit? {
            return CarbohydrateUnit.fromSerializedValue(serializedValue.toInt())
        }
    }
}
