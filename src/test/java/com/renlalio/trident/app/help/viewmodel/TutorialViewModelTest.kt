/*
 * Tests how the glucose readings tutorial's steps depend on three runtime settings: the
 * non-actionable icon, symptoms-do-not-match and the first-start vitamin C warning. The steps
 * helper writes the three flags into AppConfig, builds a new view model so it sees them, and
 * returns the steps' subtitles. Four base steps are always present, and each enabled setting
 * appends its own step after them in a fixed order.
 */
package com.renlalio.trident.app.help.viewmodel

import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys.UserSettingsKeys
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J59: the help menu's glucose readings tutorial, whose steps follow the account's settings. */
@RunWith(RobolectricTestRunner::class)
class TutorialViewModelTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun steps(nonActionable: Boolean, symptoms: Boolean, vitaminC: Boolean): List<String> {
        // Interpolation stores each Boolean as the text true or false.
        AppConfig.loadConfigRuntime(UserSettingsKeys.EnableNonActionableIcon.toString(), "$nonActionable")
        AppConfig.loadConfigRuntime(UserSettingsKeys.SymptomsDoNotMatch.toString(), "$symptoms")
        AppConfig.loadConfigRuntime(UserSettingsKeys.VitaminCWarningFirstStart.toString(), "$vitaminC")
        // Built only after all three flags are written.
        return TutorialViewModel(app).uiModel.map { it.subTitle }
    }

    @Test
    fun stepsFollowTheTreatmentAndVitaminCSettings() {
        val base = listOf(R.string.continuousReadingsDetail, R.string.myGlucoseExplanationResultCallouts,
            R.string.backgroundGlucoseColorsDetail, R.string.trendExplanationTopText).map { app.getString(it) }
        val nonActionable = app.getString(R.string.check_bg_tutorial_msg)
        val symptoms = app.getString(R.string.treatmentDecisionsTest)
        val vitaminC = app.getString(R.string.vitaminCWarning)

        // All off: only the four base steps.
        assertEquals(base, steps(nonActionable = false, symptoms = false, vitaminC = false))
        assertEquals(base + vitaminC, steps(nonActionable = false, symptoms = false, vitaminC = true))
        assertEquals(base + symptoms, steps(nonActionable = false, symptoms = true, vitaminC = false))
        // All on: the extra steps follow the base in the order non-actionable, symptoms, vitamin
        // C.
        assertEquals(base + nonActionable + symptoms + vitaminC, steps(nonActionable = true, symptoms = true, vitaminC = true))
    }
}
