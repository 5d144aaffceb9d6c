/*
 * Declares a Retrofit interface for two POST calls: a form-encoded token request that sends an
 * assertion and a grant type, and a log upload that sends a raw body with authorization and
 * file-name headers. Gson fills each response class by the JSON keys named in its annotations.
 */
package com.renlalio.trident.app.services.sendTroubleshootingDataService

import com.google.gson.annotations.SerializedName
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

interface OneStepApi {
    /**
     * Upload log via OneStep
     */
    @POST("apexrest/UploadZipLogs")
    fun uploadLog(
        @Header("Authorization") authorization: String,
        @Header("FileName") fileName: String,
        @Body payload: RequestBody
    ): Call<UploadLogResponse>

    @FormUrlEncoded
    @POST("oauth2/token")
    fun getAccessToken(
        @Field("assertion") assertion: String,
        @Field("grant_type") grantType: String
    ): Call<GetAccessTokenResponse>

    class UploadLogResponse {
        // If the JSON lacks Code, code stays 0, which equals CODE_SUCCESS.
        @SerializedName("Code")
        var code: Int = 0

        @SerializedName("Message")
        var message: String? = null
    }

    class GetAccessTokenResponse {
        @SerializedName("access_token")
        var accessToken: String? = null

        @SerializedName("token_type")
        var tokenType: String? = null
    }

    /**
     * These are the values callers compare against UploadLogResponse.code.
     */
    companion object {
        var CODE_SUCCESS = 0
        var CODE_UNAUTHORIZED = 1
    }
}
