/*
 * Models one food or carbohydrate record for upload on top of the shared Entry base, keeping the
 * meal type as a text label rather than the enum. Both constructors pass the record number,
 * deleted flag and the two timestamps to Entry, and the second also passes extended properties.
 * The label is produced by the companion's convert, which the constructors call before storing it.
 * Equality and hashing use the same set of fields.
 */
package com.renlalio.trident.app.upload.model

import com.renlalio.trident.app.logbook.model.MealType
import com.google.gson.JsonObject
import java.time.ZonedDateTime
import java.util.Objects

class FoodEntry: Entry {
    /**
     * Holds the label from convert, so an entry built with MealType.NONE stores "Unknown".
     */
    private val foodType: String
    private val gramsCarbs: Double?

    constructor(recordNumber: Long, deleted: Boolean, timestampUtc: ZonedDateTime, timestampLocal: ZonedDateTime, foodType: MealType, gramsCarbs: Double?): super(recordNumber, deleted, timestampUtc, timestampLocal) {
        this.foodType = convert(foodType)
        this.gramsCarbs = gramsCarbs
    }

    constructor(recordNumber: Long, deleted: Boolean, timestampUtc: ZonedDateTime, timestampLocal: ZonedDateTime, foodType: MealType, gramsCarbs: Double?, extendedProperties: JsonObject): super(recordNumber, deleted, timestampUtc, timestampLocal, extendedProperties) {
        this.foodType = convert(foodType)
        this.gramsCarbs = gramsCarbs
    }

    /**
     * Compares record number, extended properties, carbs, timestamp and meal label; the deleted
     * flag is not part of the comparison.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is FoodEntry) {
            return false
        }

        val otherFoodEntry = other

        if (otherFoodEntry.recordNumber != this.recordNumber) {
            return false
        }

        if (otherFoodEntry.extendedProperties != this.extendedProperties) {
            return false
        }

        if (otherFoodEntry.gramsCarbs != this.gramsCarbs) {
            return false
        }

        if  (otherFoodEntry.timestamp != this.timestamp) {
            return false
        }

        if (otherFoodEntry.foodType != this.foodType) {
            return false
        }

        return true
    }

    /**
     * Hashes the same five fields that equals compares, so entries that are equal also hash equal.
     */
    override fun hashCode(): Int {
        return Objects.hash(recordNumber, extendedProperties, gramsCarbs, timestamp, foodType)
    }

    companion object {
        /**
         * A null meal type, or any value other than the four listed meals, maps to "Unknown".
         */
        fun convert(mealType: MealType?): String {
            return when (mealType) {
                MealType.BREAKFAST -> "Breakfast"
                MealType.LUNCH -> "Lunch"
                MealType.DINNER -> "Dinner"
                MealType.SNACK -> "Snack"
                else -> "Unknown"
            }
        }
    }
}
