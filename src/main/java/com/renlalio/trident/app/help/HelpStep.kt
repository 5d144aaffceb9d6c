/*
 * Describes one tutorial page: an Int image id, a title and a subtitle.
 */
package com.renlalio.trident.app.help

class HelpStep(
    val imageUri: Int, val title: String, val subTitle: String
)
