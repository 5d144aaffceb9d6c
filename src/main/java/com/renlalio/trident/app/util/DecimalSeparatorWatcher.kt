/*
 * A TextWatcher that rewrites every period, comma or Arabic decimal separator in the edited text
 * to the default locale's decimal separator.
 */
package com.renlalio.trident.app.util

import android.text.Editable
import android.text.TextWatcher
import java.text.DecimalFormatSymbols

class DecimalSeparatorWatcher : TextWatcher {

    private var lastValue = ""

    override fun afterTextChanged(changedText: Editable) {
        val decimalSeparator = DecimalFormatSymbols.getInstance().decimalSeparator
        val currentValue = changedText.toString()

        // The replace below calls this watcher again with the converted text; skipping text equal
        // to lastValue ends that chain after at most two further rounds.
        if (currentValue != lastValue) {
            lastValue = currentValue
            val convertSeparator = currentValue.replace("[.,٫]".toRegex(), decimalSeparator.toString())
            changedText.replace(0, changedText.length, convertSeparator)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}
