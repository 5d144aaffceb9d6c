/*
 * Declares the Retrofit calls made to the labeling server. Each method is a suspending GET that
 * takes its whole relative path as its single argument, so callers build the file path themselves.
 * Agreement, labeling and manual content come back as raw streamed Response bodies. Version
 * lookups return the body directly as a String, while the asset list and configuration are
 * converted into AssetListConfig and SystemConfiguration. The companion holds the server address
 * and the strings used to name files and document types.
 */
package com.renlalio.trident.app.services.labeling

import com.renlalio.trident.app.core.appConfig.AssetListConfig
import com.renlalio.trident.app.core.appConfig.SystemConfiguration
import com.google.gson.JsonObject

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Streaming

interface LabelingServerApi {

    @GET("{file}")//actual html path
    @Streaming
    suspend fun getAgreement(@Path("file") url: String): Response<ResponseBody>

    /**
     * Because this returns the body itself rather than a Response, a non-2xx status is thrown as
     * an HttpException instead of being returned.
     */
    @GET("{file}")//actual version file path
    suspend fun getAgreementVersion(@Path("file") url: String): String

    @GET("{assetListPath}")
    suspend fun getAssetListJson(@Path("assetListPath") assetListPath: String): AssetListConfig

    @GET("{configPath}")
    suspend fun getConfigJson(@Path("configPath") configPath: String): SystemConfiguration

    /**
     * Because this is wrapped in Response, the caller checks the status itself and may receive a
     * null body instead of an exception.
     */
    @GET("{file}")
    suspend fun getBrazeWhiteListJson(@Path("file") url: String): Response<JsonObject>

    @GET("{file}")
    @Streaming
    suspend fun getLabeling(@Path("file") url: String): Response<ResponseBody>

    @GET("{file}")
    suspend fun getLabelingVersion(@Path("file") url: String): String

    @GET("{file}")
    @Streaming
    suspend fun getManual(@Path("file") url: String): Response<ResponseBody>

    @GET("{file}")
    suspend fun getManualVersion(@Path("file") url: String): String

    companion object {
        const val AGREEMENT = "Agreement"
        const val AGREEMENT_TYPE_HIPAA = "hipaa"
        const val AGREEMENT_TYPE_PHONE_WARNINGS = "phone_warnings"
        const val AGREEMENT_TYPE_PN = "privacy_notice"
        const val AGREEMENT_TYPE_TOU = "terms_of_use"
        const val ANDROID_LABELING = "Android/Labeling"
        const val ANDROID_MANUAL = "Android/Manual"
        const val FSLIBRELINK = "FSLibre3_"
        const val FSLIBRELINK_ANDROID = "FSLibre3_Android"
        /**
         * LabelingUtil.getAssetListPath strips this address plus "/" from full URLs to get the
         * relative paths these methods take.
         */
        const val LABELING_SERVER_URL = "https://labeling-server.example"
        const val LABELING_TYPE_PRODUCT_INSERT = "product_insert"
        const val LABELING_TYPE_QRG = "quick_reference_guide"
        const val LABELING_TYPE_QSG = "quick_start_guide"
        const val LABELING_TYPE_SAFETY_INFORMATION = "safety_information"
        const val USER_GUIDE = "USER_GUIDE"
    }// companion object
}// LabelingServerApi
