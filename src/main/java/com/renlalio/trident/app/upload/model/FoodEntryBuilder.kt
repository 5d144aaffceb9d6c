/*
 * Turns a stored note into a FoodEntry, deciding how many grams of carbohydrate to report from the
 * note's grams and serving values and the user's carbohydrate unit setting. It links the entry to
 * a glucose reading through extended properties, stores the serving size there when one was
 * applied, and converts the note's epoch timestamps into zoned times.
 */
package com.renlalio.trident.app.upload.model

import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.logbook.model.MealType
import com.renlalio.trident.app.nutrition.settings.NutritionSettings
import com.renlalio.trident.app.nutrition.settings.NutritionSettingsSource
import com.renlalio.trident.app.carbs.units.CarbohydrateUnit
import com.renlalio.trident.app.upload.UDOWorker.RecordType
import com.google.gson.JsonObject
import java.time.Instant
import java.time.ZoneId

/**
 * The settings source can be replaced through the constructor and defaults to the
 * NutritionSettings object.
 */
class FoodEntryBuilder(private val settingsUiManager: NutritionSettingsSource = NutritionSettings) : BaseEntryBuilder() {
    fun createFoodEntry(item: NotesEntity): FoodEntry {
        // Starts at 0.0, which also acts as the zero value that the checks below compare against.
        var carbs: Double? = 0.0
        var servingSize: Float? = null
        val extendedProperties = JsonObject()

        val glucoseReadingEntity = item.glucoseReading

        var lifeCount: Int = -1
        var serialNumber: String? = null

        // Falls back to -1 when the note has no glucose reading.
        lifeCount = glucoseReadingEntity?.lifeCount ?: -1
        serialNumber = glucoseReadingEntity?.sensor?.serialNumber
        // The linked record number is added only when the reading's sensor has a serial number.
        if (serialNumber != null) {
            extendedProperties.addProperty(UploadDataConstants.LINKED_GLUCOSE_RECORD_NUMBER.rawValue, generateRecordNumber(lifeCount, serialNumber))
        }

        // A zero serving size with nonzero grams wins over any unit setting: serving 0.0 and grams
        // 12.0 give carbs 12.0.
        if (item.foodServingSize == carbs && item.foodGramsCarbs !=carbs) {
            carbs = item.foodGramsCarbs
        } else if (settingsUiManager.getCarbUnit() == CarbohydrateUnit.GRAMS) {
            // With grams as the unit, a zero grams value falls back to the serving value: serving
            // 3.0 and grams 0.0 give 3.0, and grams 20.0 give 20.0.
            carbs = if (item.foodGramsCarbs == carbs) item.foodServingSize else item.foodGramsCarbs
        } else if (settingsUiManager.getCarbUnit() == CarbohydrateUnit.SERVINGS) {
            // Servings are converted to grams with the configured serving size
            servingSize = settingsUiManager.getServingSize()
            // Multiplies servings by the configured grams per serving. For example, 2 servings at
            // 15.0 g give 30.0, and a null serving count gives null carbs. If neither unit
            // matches, carbs stays 0.0.
            carbs = item.foodServingSize?.times(servingSize!!)
            extendedProperties.addProperty(UploadDataConstants.SERVING_SIZE_IN_GRAMS.rawValue, servingSize)

        }

        // The UTC epoch is placed in the note's own time zone, while the local epoch is read in
        // the device's default zone. A missing food type becomes NONE and is stored as "Unknown".
        return FoodEntry(
            recordNumber = RecordType.transformId(item.id, RecordType.FOOD.rawValue),
            deleted = item.isDeleted,
            timestampUtc = Instant.ofEpochMilli(item.timestampUTC).atZone(ZoneId.of(item.timeZone)),
            timestampLocal = Instant.ofEpochMilli(item.timestampLocal).atZone(ZoneId.systemDefault()),
            foodType = item.foodType() ?: MealType.NONE,
            gramsCarbs = carbs,
            extendedProperties = extendedProperties)
    }

}
