package com.renlalio.trident.app.services.labeling

import com.renlalio.trident.app.core.appConfig.AssetListConfig
import com.renlalio.trident.app.core.appConfig.SystemConfiguration

/**
 * This service downloads versions of Labeling content and caches them on the device.
 *
 */
interface LabelingService {
    class AgreementInfo(
        val htmlPath: String,
        val version: Int,
        val updated: Boolean
    )

    /**
     * version is a constructor parameter only, not a property, so it is not kept on the object.
     */
    class LabelTypeInfo(
        val htmlPath: String?,
        version: Int,
    )

    interface DownloadCallBack {
        fun onProgressUpdate(percentage: Int)
    }

    suspend fun getAssetListConfig(countryCode: String): AssetListConfig?
    suspend fun getCachedAgreementPath(whichAgreement: String, version: String): String?
    suspend fun getConfigFile(path: String): SystemConfiguration?
    suspend fun getLabelingResource(labelingType: String): LabelTypeInfo
    suspend fun getLatestAgreementAndCacheIt(appLocale: String, whichAgreement: String): AgreementInfo
    suspend fun getLatestAgreementVersion(appLocale: String, whichAgreement: String): String?
    suspend fun getLatestLabelingResourceVersion(labelingType: String): String?
    suspend fun getLatestUserManualVersion(uom: String?): String?
    suspend fun getUserManual(uom: String?): String?
    suspend fun getBrazeWhiteList(): String?

    companion object {
        /**
         * 5 * 1024 * 1024 = 5,242,880 bytes. The product is computed as Int before toLong(), so a
         * multiplier above 2047 would overflow; 100 MB (104,857,600 bytes) still fits.
         */
        const val REQUIRED_FREE_SPACE_FOR_AGREEMENT = (1024 * 1024 * 5).toLong() // <number of Megabytes> * 1024 (bytes in one k) * 1024 (bytes in on MB)
        const val REQUIRED_FREE_SPACE_FOR_USER_GUIDE = (1024 * 1024 * 100).toLong() // <number of Megabytes> * 1024 (bytes in one k) * 1024 (bytes in on MB)
    }
}
