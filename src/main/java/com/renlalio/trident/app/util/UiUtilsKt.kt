/*
 * Bit helpers on Int, a split of minutes into hours and minutes, and UI helpers that set a switch
 * without firing its listener and show a non-cancelable styled alert dialog.
 */
package com.renlalio.trident.app.util

import android.content.Context
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.freestylelibre3.app.gb.R

/**
 * Returns the letter for the lowest set bit among bits 0 to 15, so 6 gives "B"; 0 or only higher
 * bits give an empty string.
 */
fun bitLabel(bit: Int): String {
    for ((i, v) in arrayOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P").withIndex()) {
        if (bit.isBitSet(i)) {
            return v
        }
    }
    return ""
}

fun Int.setBit(
    bit: Int
): Int {
    return this or (1 shl bit)
}

fun Int.clearBit(
    bit: Int
): Int {
    return this and (1 shl bit).inv()
}

fun Int.isBitSet(
    bit: Int
): Boolean {
    return this and (1 shl bit) != 0
}

/**
 * 135 gives (2, 15); negative input gives a negative pair, such as -90 to (-1, -30).
 */
fun Int.toHoursMinutes(): Pair<Int, Int> = Pair(this / 60, this % 60)

fun SwitchCompat.setCheckedSilently(
    checked: Boolean,
    onCheckedChangeListener: CompoundButton.OnCheckedChangeListener
) {
    // Detaching first keeps the state change from firing a listener; the given listener is then
    // attached, replacing any earlier one.
    this.setOnCheckedChangeListener(null)
    this.isChecked = checked
    this.setOnCheckedChangeListener(onCheckedChangeListener)
}

fun Context.showAlertDialog(builderFunction: AlertDialog.Builder.() -> Unit): AlertDialog {
    val builder = AlertDialog.Builder(this, R.style.Abbott_Dialog_Alert)
    builder.setCancelable(false)
    // The caller's block runs after setCancelable(false), so it can turn cancelling back on.
    builder.builderFunction()
    val dialog = builder.create()
    dialog.show()
    // The message view is looked up by the platform id only after show(), when the dialog's views
    // exist; the !! throws if there is no message view.
    dialog
        .findViewById<TextView>(resources.getIdentifier("message", "id", "android"))!!
        .setTextAppearance(R.style.Abbott_TextAppearance_Dialog_Message)
    return dialog
}
