/*
 * Builds the ordered pages of a glucose tutorial as HelpStep objects, with their text read from
 * string resources when the view model is constructed. The four base pages are created up front.
 * On first access, uiModel inserts up to three extra pages after them, based on three
 * AccountManager flags, and returns that same list. The lazy block changes the list, so it must
 * run only once, and LazyThreadSafetyMode.NONE means the first access must come from a single
 * thread.
 */
package com.renlalio.trident.app.help.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.help.HelpStep
import com.freestylelibre3.app.gb.R

class TutorialViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The flags are read only inside the uiModel initializer, so changes made after its first
     * access do not show in the pages.
     */
    private val libreAccountManager = AccountManager
    /**
     * Starts with exactly four pages, at indexes 0 to 3. Every later insert relies on this size,
     * since add(index, ...) throws when index is greater than the current size.
     */
    private val glucoseReadingList = arrayListOf(
        HelpStep(
            R.drawable.ic_glucose_reading_step_1,
            getApplication<Application>().getString(R.string.continuousReadingsTitle),
            getApplication<Application>().getString(R.string.continuousReadingsDetail)
        ),
        HelpStep(
            R.drawable.my_glucose_graphic_mg,
            getApplication<Application>().getString(R.string.myGlucoseExplanationTopText),
            getApplication<Application>().getString(R.string.myGlucoseExplanationResultCallouts)
        ),
        HelpStep(
            R.drawable.applysensor_step1,
            getApplication<Application>().getString(R.string.backgroundGlucoseColorsTitle),
            getApplication<Application>().getString(R.string.backgroundGlucoseColorsDetail)
        ),
        HelpStep(
            R.drawable.applysensor_step1,
            getApplication<Application>().getString(R.string.trendExplanationTitle),
            getApplication<Application>().getString(R.string.trendExplanationTopText)
        )
    )

    // Extra steps are appended after the four base steps depending on the account settings
    val uiModel: ArrayList<HelpStep> by lazy(LazyThreadSafetyMode.NONE) {

        // The three branch conditions exclude each other, because the third needs both flags, so
        // at most one branch runs and each starts inserting at index 4.
        if(libreAccountManager.isNonActionableIconEnabled() && !libreAccountManager.isSymptomsDoNotMatch()){

            // Index 4 equals the current size, so this appends and the list has 5 pages, or 6 if
            // the vitamin C page follows.
            glucoseReadingList.add(4,
                HelpStep( R.drawable.ic_treatment_decisions_graphic_mgd,
                    getApplication<Application>().getString(R.string.treatmentDecisions),
                    getApplication<Application>().getString(R.string.check_bg_tutorial_msg))
            )
            if(libreAccountManager.isVitaminCWarningFirstStart()) {
                glucoseReadingList.add(5,
                    HelpStep(
                        0, "",
                        getApplication<Application>().getString(R.string.vitaminCWarning))
                )
            }
            "size after treatment non actionalbe && no sympy ${glucoseReadingList.size}"
        }


        // Same shape as the branch above but with the other treatment page. With the vitamin C
        // flag set, the list ends at 6 pages.
        if(libreAccountManager.isSymptomsDoNotMatch() && !libreAccountManager.isNonActionableIconEnabled()){
            glucoseReadingList.add(4,
                HelpStep(
                    R.drawable.ic_glucose_reading_step_5,
                    getApplication<Application>().getString(R.string.treatmentDecisions),
                    getApplication<Application>().getString(R.string.treatmentDecisionsTest))
            )
            if(libreAccountManager.isVitaminCWarningFirstStart()) {
                glucoseReadingList.add(5,
                    HelpStep(
                        0, "",
                        getApplication<Application>().getString(R.string.vitaminCWarning))
                )
            }
            "size after treatment symptomsd and NO non actional  ${glucoseReadingList.size}"

        }


        // Both pages are inserted at 4 and then at 5, in that order, since inserting at 5 first
        // would throw on a 4-item list. The two arms differ only in the vitamin C page at 6, which
        // gives 7 pages instead of 6.
        if(libreAccountManager.isNonActionableIconEnabled() && libreAccountManager.isSymptomsDoNotMatch()){

            if(!libreAccountManager.isVitaminCWarningFirstStart()){
                glucoseReadingList.add(4,
                    HelpStep( R.drawable.ic_treatment_decisions_graphic_mgd,
                    getApplication<Application>().getString(R.string.treatmentDecisions),
                    getApplication<Application>().getString(R.string.check_bg_tutorial_msg))
                )
                glucoseReadingList.add(5,
                    HelpStep(
                    R.drawable.ic_glucose_reading_step_5,
                    getApplication<Application>().getString(R.string.treatmentDecisions),
                    getApplication<Application>().getString(R.string.treatmentDecisionsTest))
                )
            }
            else {

                glucoseReadingList.add(4, HelpStep( R.drawable.ic_treatment_decisions_graphic_mgd,
                    getApplication<Application>().getString(R.string.treatmentDecisions),
                    getApplication<Application>().getString(R.string.check_bg_tutorial_msg)))
                glucoseReadingList.add(5, HelpStep( R.drawable.ic_glucose_reading_step_5,
                    getApplication<Application>().getString(R.string.treatmentDecisions),
                    getApplication<Application>().getString(R.string.treatmentDecisionsTest)))
                glucoseReadingList.add(6,
                    HelpStep(
                    0, "",
                    getApplication<Application>().getString(R.string.vitaminCWarning))
                )

            }
            "size after treatment symptomsd AND non actiona ${glucoseReadingList.size}"
        }

        // A size of 4 means no branch above ran, since each branch adds at least one page, so the
        // vitamin C page is never added twice. For example, both flags false with vitamin C set
        // gives 5 pages.
        if(libreAccountManager.isVitaminCWarningFirstStart() && glucoseReadingList.size == 4){
            glucoseReadingList.add(4,
                HelpStep(
                    0, "",
                    getApplication<Application>().getString(R.string.vitaminCWarning))
            )
            "size after vit x ONLY ${glucoseReadingList.size}"
        }

        "size after ${glucoseReadingList.size}"


        // Returns the same list instance that was changed, so uiModel and glucoseReadingList refer
        // to one object.
        glucoseReadingList
    }

}
