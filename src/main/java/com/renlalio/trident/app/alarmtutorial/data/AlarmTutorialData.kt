/*
 * Holds one alarm tutorial page as resource ids plus an animation-type flag.
 */
package com.renlalio.trident.app.alarmtutorial.data

data class AlarmTutorialData(
    val tutorialAnimation: Int, val isLottieAnim: Boolean,
    val title: Int, val subTitle: Int, val subTitleOne: Int
)
