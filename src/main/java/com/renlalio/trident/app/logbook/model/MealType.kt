/*
 * Meal categories with integer codes; fromRawValue maps a code back by scanning all values.
 */
package com.renlalio.trident.app.logbook.model

enum class MealType(private val rawValue: Int) {
    NONE(0),
    BREAKFAST(1),
    LUNCH(2),
    DINNER(3),
    SNACK(4);

    fun getRawValue() = rawValue

    companion object {
        /**
         * Returns null when no constant has the given code, such as 7.
         */
        fun fromRawValue(value: Int): MealType? {
            for (possibleValue in MealType.values()) {
                if (possibleValue.getRawValue() == value) {
                    return possibleValue
                }
            }

            return null
        }
    }
}
