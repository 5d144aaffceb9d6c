/*
 * Maps each meal type to its string resource and turns that resource into text through a Context,
 * with NONE mapped to the generic meal label.
 */
package com.renlalio.trident.app.formatters

import android.content.Context
import androidx.annotation.StringRes
import com.renlalio.trident.app.logbook.model.MealType
import com.freestylelibre3.app.gb.R

object FoodTypeLabels {

    @StringRes
    fun getLabelRes(foodType: MealType): Int {
        // This when has no else, so it must cover every MealType constant, and adding a constant
        // needs a new branch here.
        return when (foodType) {
            MealType.NONE -> R.string.meal
            MealType.BREAKFAST -> R.string.breakfast
            MealType.LUNCH -> R.string.lunch
            MealType.DINNER -> R.string.dinner
            MealType.SNACK -> R.string.snack
        }
    }

    fun getLabel(context: Context, foodType: MealType): String {
        @StringRes val stringRes = getLabelRes(foodType)
        return context.getString(stringRes)
    }
}
