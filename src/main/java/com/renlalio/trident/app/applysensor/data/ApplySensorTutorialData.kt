/*
 * One apply-sensor tutorial step: a drawable, the image anchor, string ids and optional resolved
 * extra text.
 */
package com.renlalio.trident.app.applysensor.data

import com.renlalio.trident.app.util.Anchor

data class ApplySensorTutorialData(
    val imageUri: Int, val scaleAlignment: Anchor,
    val title: Int, val subTitle: Int, val subTitleTwo: String
)
