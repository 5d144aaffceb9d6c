/*
 * Builds the ordered six-step apply-sensor tutorial and exposes it through uiModel for the adapter
 * to show. It extends AndroidViewModel so the list initializer can resolve the extra-text strings
 * from the application's resources. Each step carries a drawable, an image anchor, title and body
 * string ids, and an already resolved extra string.
 */
package com.renlalio.trident.app.applysensor.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.renlalio.trident.app.applysensor.data.ApplySensorTutorialData
import com.renlalio.trident.app.util.Anchor
import com.freestylelibre3.app.gb.R

class ApplySensorViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Order is display order. Steps 3 and 4 get extra text, and the rest pass an empty string, so
     * the adapter adds nothing to them. The adapter ignores step 1's field and appends its own
     * text. The extra strings are resolved once, when the view model is created.
     */
    private val applySensorTutorialList: ArrayList<ApplySensorTutorialData> =
        arrayListOf(
            ApplySensorTutorialData(
                R.drawable.svg_apply_sensor_tutorial_1_v3,
                Anchor.Center,
                R.string.applySensorTitleStep1,
                R.string.applySensorTextStep1,
                ""
            ),
            ApplySensorTutorialData(
                R.drawable.svg_apply_sensor_tutorial_2_v3,
                Anchor.Start,
                R.string.applySensorTitleStep2,
                R.string.applySensorTextStep2,
                ""
            ),
            ApplySensorTutorialData(
                R.drawable.svg_apply_sensor_tutorial_3_v3,
                Anchor.End,
                R.string.applySensorTitleStep3,
                R.string.applySensorTextStep3,
                getApplication<Application>().resources.getString(R.string.applySensorSubTextStep3)
            ),
            ApplySensorTutorialData(
                R.drawable.svg_apply_sensor_tutorial_4_v3,
                Anchor.End,
                R.string.applySensorTitleStep4,
                R.string.applySensorTextStep4,
                getApplication<Application>().resources.getString(R.string.applySensorSubTextStep4)
                ),
            ApplySensorTutorialData(
                R.drawable.svg_apply_sensor_tutorial_5_v3,
                Anchor.End,
                R.string.applySensorTitleStep5,
                R.string.applySensorTextStep5,
                ""
            ),
            ApplySensorTutorialData(
                R.drawable.svg_apply_sensor_tutorial_6_v3,
                Anchor.Start,
                R.string.applySensorTitleStep6,
                R.string.applySensorTextStep6,
                ""
            )
        )

    /**
     * Lazy without locking, and it returns this same mutable list, so changes made through it
     * change the tutorial list itself.
     */
    val uiModel: ArrayList<ApplySensorTutorialData> by lazy(LazyThreadSafetyMode.NONE) {
        applySensorTutorialList
    }
}
