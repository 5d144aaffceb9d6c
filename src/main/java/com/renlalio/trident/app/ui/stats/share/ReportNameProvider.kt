package com.renlalio.trident.app.ui.stats.share

/**
 * Combines a report name and a date header into a report file name.
 */
interface ReportNameProvider {
    /**
     * Builds the report file name from the report name and date header
     */
    fun formatReportName(reportName: String, dateHeader: String): String
}
