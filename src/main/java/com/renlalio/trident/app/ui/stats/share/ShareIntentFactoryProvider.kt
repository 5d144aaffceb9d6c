package com.renlalio.trident.app.ui.stats.share

/**
 * Each call returns a new ReportShareIntentFactory that uses the default ReportNameFormatter.
 */
interface ShareIntentFactoryProvider {
    companion object {
        fun createShareIntentFactory(): ShareIntentFactory {
            return ReportShareIntentFactory()
        }
    }
}
