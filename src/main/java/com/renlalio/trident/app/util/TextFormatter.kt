package com.renlalio.trident.app.util

import java.text.NumberFormat
import java.text.ParsePosition
import java.util.Locale

object TextFormatter {

    fun capitalizeWords(text: String): String {
        // The whole text is lowercased first, so "hELLO wORLD" becomes "Hello World". Runs of
        // spaces stay because empty tokens are kept.
        return text.lowercase().split(' ').joinToString(" ") {
            if (it.isNotEmpty()) it[0].titlecase(Locale.getDefault()) + it.substring(1) else it
        }
    }

    /**
     * Parse a String to a Double, returning null instead of throwing on invalid input.
     *
     * Uses [NumberFormat.getInstance] so that locale-specific decimal separators
     * are handled. The whole text must be consumed by the parser.
     */
    fun parseDoubleStrict(text: String): Double? {
        // Uses the default locale. For example, "1,5" parses to 1.5 in German, and trailing text
        // such as "12abc" leaves the index at 2, so the result is null.
        val nf = NumberFormat.getInstance()
        val pos = ParsePosition(0)
        val number = nf.parse(text, pos) ?: return null
        return if (pos.index == text.length) number.toDouble() else null
    }

    /**
     * Splits at the first space before at. For example, "abc def ghi" with at 8 and maxLength 20
     * gives ("abc", "def ghi").
     */
    fun splitAtWordBoundary(inputString: String, at: Int, maxLength: Int): Pair<String, String> {
        val startIndex = if (inputString.length <= at) {
            inputString.length
        } else {
            val spaceIndex = inputString.substring(0, at).indexOf(" ")
            if (spaceIndex != -1) spaceIndex else at
        }

        val endIndex = if (inputString.length > maxLength) {
            maxLength
        } else {
            inputString.length
        }

        val t1 = inputString.substring(0, startIndex).trim()
        val t2 = inputString.substring(startIndex, endIndex).trim()
        return Pair(t1, t2)
    }
}
