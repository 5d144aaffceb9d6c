/*
 * Pairs a title string resource id with an image drawable resource id for one tour page.
 */
package com.renlalio.trident.app.apptour

data class AppTourItem(
    val title: Int,
    val imageUri: Int
){
    override fun toString(): String {
        return "WelcomePagerAdapterData(title=$title, imageUri=$imageUri)"
    }
}
