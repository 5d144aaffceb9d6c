/*
 * Exercise intensity levels, each tied to the string resource returned by getStringResId for
 * display.
 */
package com.renlalio.trident.app.logbook.model

import com.freestylelibre3.app.gb.R

enum class ExerciseIntensity(private val stringResId: Int) {
    NONE(R.string.noExerciseTypeChosen),
    LOW(R.string.lowIntensity),
    MEDIUM(R.string.mediumIntensity),
    HIGH(R.string.highIntensity);

    fun getStringResId() = stringResId
}
