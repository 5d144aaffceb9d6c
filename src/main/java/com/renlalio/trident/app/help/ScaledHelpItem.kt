/*
 * Groups an Int image id, an Anchor scale alignment, an Int title and a watchLink string.
 */
package com.renlalio.trident.app.help

import com.renlalio.trident.app.util.Anchor

class ScaledHelpItem(
    val imageUri: Int,
    val scaleAlignment: Anchor,
    val title: Int,
    val watchLink : String
)
