/*
 * Holds a flat set of asset strings, most of them paired with a matching version string, plus a
 * Description, a Configuration entry and an optional Braze value. updateLocalePlaceholders builds
 * a copy and runs every non-null field except CompatibleDevices through updateLocale. updateLocale
 * swaps each "<locale>" token for the appLocale string resource read from the given Context. The
 * receiver is left unchanged, so callers must use the returned copy.
 */
package com.renlalio.trident.app.core.appConfig

import android.content.Context
import androidx.annotation.Keep
import com.freestylelibre3.app.gb.R

/**
 * Keep stops code shrinking from removing or renaming the class and its properties, so code that
 * reaches them by name still finds them.
 */
@Keep
data class AssetListConfig(var _Description: String,
                           var CompatibleDevices: String,
                           var Configuration: String,
                           var Hipaa: String,
                           var HipaaVersion: String,
                           var ManualMg: String,
                           var ManualMgVersion: String,
                           var ManualMmol: String,
                           var ManualMmolVersion: String,
                           var PrivacyNotice: String,
                           var PrivacyNoticeVersion:
                           String, var ProductInsert: String,
                           var ProductInsertVersion: String,
                           var QuickReferenceGuide: String,
                           var QuickReferenceGuideVersion: String,
                           var QuickStartGuide: String,
                           var QuickStartGuideVersion: String,
                           var SafetyInformation: String,
                           var SafetyInformationVersion: String,
                           var TermsOfUse: String,
                           var TermsOfUseVersion: String,
                           var PhoneWarnings: String,
                           var PhoneWarningsVersion: String,
                           var Braze: String? = null){

    /**
     * Returns text with every "<locale>" occurrence replaced, because String.replace replaces all
     * matches. For example, "guides/<locale>/tou.pdf" with an appLocale of "fr" becomes
     * "guides/fr/tou.pdf". Text without the token, including an empty string, comes back as is.
     */
    private fun updateLocale(text: String, context: Context): String {
        // The resource is read on each call, so the Context's configuration decides which
        // localized value applies.
        val locale = context.getString(R.string.appLocale)

        return if(text.indexOf("<locale>") != -1){
            text.replace("<locale>", locale)
        } else{
            text
        }
    }

    fun updateLocalePlaceholders(context: Context): AssetListConfig {
        // copy() leaves this instance unmodified. Sharing the String values is harmless because
        // Strings are immutable and every step below assigns a new one.
        val assetListConfig = this.copy()

        // Each field is processed independently, so the order of these steps does not matter.
        // CompatibleDevices and the nullable Braze are carried over from the copy untouched.
        assetListConfig._Description = updateLocale(assetListConfig._Description, context)
        assetListConfig.Configuration = updateLocale(assetListConfig.Configuration, context)
        assetListConfig.Hipaa = updateLocale(assetListConfig.Hipaa, context)
        assetListConfig.HipaaVersion = updateLocale(assetListConfig.HipaaVersion, context)
        assetListConfig.ManualMg = updateLocale(assetListConfig.ManualMg, context)
        assetListConfig.ManualMgVersion = updateLocale(assetListConfig.ManualMgVersion, context)
        assetListConfig.ManualMmol = updateLocale(assetListConfig.ManualMmol, context)
        assetListConfig.ManualMmolVersion = updateLocale(assetListConfig.ManualMmolVersion, context)
        assetListConfig.PrivacyNotice = updateLocale(assetListConfig.PrivacyNotice, context)
        assetListConfig.PrivacyNoticeVersion = updateLocale(assetListConfig.PrivacyNoticeVersion, context)
        assetListConfig.ProductInsert = updateLocale(assetListConfig.ProductInsert, context)
        assetListConfig.ProductInsertVersion = updateLocale(assetListConfig.ProductInsertVersion, context)
        assetListConfig.QuickReferenceGuide = updateLocale(assetListConfig.QuickReferenceGuide, context)
        assetListConfig.QuickReferenceGuideVersion = updateLocale(assetListConfig.QuickReferenceGuideVersion, context)
        assetListConfig.QuickStartGuide = updateLocale(assetListConfig.QuickStartGuide, context)
        assetListConfig.QuickStartGuideVersion = updateLocale(assetListConfig.QuickStartGuideVersion, context)
        assetListConfig.SafetyInformation = updateLocale(assetListConfig.SafetyInformation, context)
        assetListConfig.SafetyInformationVersion = updateLocale(assetListConfig.SafetyInformationVersion, context)
        assetListConfig.TermsOfUse = updateLocale(assetListConfig.TermsOfUse, context)
        assetListConfig.TermsOfUseVersion = updateLocale(assetListConfig.TermsOfUseVersion, context)
        assetListConfig.PhoneWarnings = updateLocale(assetListConfig.PhoneWarnings, context)
        assetListConfig.PhoneWarningsVersion = updateLocale(assetListConfig.PhoneWarningsVersion, context)

        return assetListConfig
    }
}
