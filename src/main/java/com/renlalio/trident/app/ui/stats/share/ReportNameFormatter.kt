/*
 * Turns a report name and a date header into one underscore-joined string with no spaces or
 * slashes. It first closes up the spaced " - " and " / " in the header, joins the name and the
 * header with "_", and then replaces every space and slash with "_". For example, "Average
 * Glucose" with "A / B" becomes "A/B", then "Average Glucose_A/B", and finally
 * "Average_Glucose_A_B".
 */
package com.renlalio.trident.app.ui.stats.share

import java.util.regex.Matcher
import java.util.regex.Pattern

class ReportNameFormatter : ReportNameProvider {

    private val UNDERSCORE = "_"
    private val SPACE = " "
    private val SLASH = "/"
    private val REPORT_FORMAT = "%s_%s"

    private val PATTERN_HYPHEN = Pattern.compile(" - ", Pattern.LITERAL)
    private val PATTERN_SLASH = Pattern.compile(" / ", Pattern.LITERAL)
    /**
     * A space and a slash have no special meaning in a regex, so these patterns match them
     * literally.
     */
    private val PATTERN_SPACE_UNDERSCORE = Pattern.compile(SPACE)
    private val PATTERN_SLASH_UNDERSCORE = Pattern.compile(SLASH)

    override fun formatReportName(reportName: String, dateHeader: String): String {
        val formatDateTo = PATTERN_HYPHEN
                .matcher(dateHeader)
                .replaceAll(Matcher.quoteReplacement("-"))

        // Closing up " / " first means it ends up as a single underscore rather than three.
        val shortDateFormat = PATTERN_SLASH
                .matcher(formatDateTo)
                .replaceAll(Matcher.quoteReplacement("/"))

        val uniqueReportName = String.format(REPORT_FORMAT, reportName, shortDateFormat)
        val formatSpaceToUnderscore = PATTERN_SPACE_UNDERSCORE
                .matcher(uniqueReportName)
        val formatWithoutSpace = formatSpaceToUnderscore
                .replaceAll(UNDERSCORE)
        val formatWithoutSlashes = PATTERN_SLASH_UNDERSCORE
                .matcher(formatWithoutSpace)
                .replaceAll(UNDERSCORE)

        return formatWithoutSlashes
    }
}
