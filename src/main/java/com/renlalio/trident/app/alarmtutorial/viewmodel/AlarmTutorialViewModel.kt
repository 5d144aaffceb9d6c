/*
 * Builds a fixed, ordered list of alarm tutorial pages and exposes it unchanged to the UI through
 * uiModel. Each entry pairs an animation or drawable resource, marked by isLottieAnim, with title
 * and body string ids.
 */
package com.renlalio.trident.app.alarmtutorial.viewmodel

import androidx.lifecycle.ViewModel
import com.renlalio.trident.app.alarmtutorial.data.AlarmTutorialData
import com.freestylelibre3.app.gb.R

class AlarmTutorialViewModel : ViewModel() {
    /**
     * Four pages in display order; the three animation pages pass 0 for subTitleOne, and only the
     * headphones drawable page supplies a second string.
     */
    private val alarmTutorialList =
        listOf(
            AlarmTutorialData(
                R.raw.fls2_t2,
                isLottieAnim = true,
                R.string.alarms_tutorial_receive_alarms,
                R.string.alarms_tutorial_receive_alarms_msg1,
                0
            ),
            AlarmTutorialData(
                R.drawable.svg_headphones,
                isLottieAnim = false,
                R.string.audioAlarmsTutorial_Heading,
                R.string.audioAlarmsTutorial_Subsection1,
                R.string.audioAlarmsTutorial_Subsection2
            ),
            AlarmTutorialData(
                R.raw.fls2_t4,
                isLottieAnim = true,
                R.string.alarms_tutorial_check_settings,
                R.string.alarms_tutorial_check_settings_msg1,
                0
            ),
            AlarmTutorialData(
                R.raw.dnd_lottie,
                isLottieAnim = true,
                R.string.dnd_title,
                R.string.dnd_message_android,
                0
            )
        )

    /**
     * Lazy without locking, so it is meant to be read from one thread, such as the main thread;
     * every read returns this same list instance.
     */
    val uiModel: List<AlarmTutorialData> by lazy(LazyThreadSafetyMode.NONE) {
        alarmTutorialList
    }
}
