package com.renlalio.trident.app.network

import com.renlalio.trident.app.debug.DebugFeature
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient {
    /**
     * Returns a retrofit service object which makes use of a loggingInterceptor in
     * the okhttp client. The logger only reacts while logging is enabled in the
     * companion object, and this call turns logging off.
     * @param apiUrl the base url for the api
     * @param apiClass the interface class for the retrofit api
     */
    fun <T> createLoggedService(apiUrl: String, apiClass: Class<T>): T {
        val finalUrl = ensureTrailingSlash(apiUrl)
        // Logging is switched off for every ApiClient before building, since the flag lives in the
        // companion object.
        disableLogging()

        val retrofit = Retrofit.Builder()
            .baseUrl(finalUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        return retrofit.create(apiClass)
    }

    /**
     * Returns a retrofit service object using the debug feature tools
     * @param apiUrl the base url for the api
     * @param apiClass the interface class for the retrofit api
     */
    fun <T> createDebugService(apiUrl: String, apiClass: Class<T>): T {
        disableLogging()

        return DebugFeature
            .instance
            .getDebugSettings()
            .serviceFactory()
            .withGson(gson)
            .create(apiUrl, apiClass)
    }

    /**
     * Returns a retrofit service object built the same way as createLoggedService.
     * @param apiUrl the base url for the api
     * @param apiClass the interface class for the retrofit api
     */
    fun <T> createService(apiUrl: String, apiClass: Class<T>): T = createLoggedService(apiUrl, apiClass)

    /**
     * Returns a retrofit service object for the base url exactly as given,
     * without touching the logging state.
     * @param apiUrl the base url for the api
     * @param apiClass the interface class for the retrofit api
     */
    fun <T> createPlainService(apiUrl: String, apiClass: Class<T>): T {
        // The URL is passed unchanged, so a path without a trailing '/' makes Retrofit throw here.
        val retrofit = Retrofit.Builder()
            .baseUrl(apiUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        return retrofit.create(apiClass)
    }

    /**
     * One client is shared by every service this instance creates, and it is built on first use.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .apply {
                connectTimeout(1, TimeUnit.MINUTES)    // connect timeout
                readTimeout(1, TimeUnit.MINUTES)       // socket timeout
                writeTimeout(1, TimeUnit.MINUTES)
                // Each connect, read or write phase may take up to one minute, but the whole call
                // is capped at three.
                callTimeout(3, TimeUnit.MINUTES)
            }.build()
    }

    /**
     * This is lazy because fileLogger is declared further down, so it is not yet set while earlier
     * properties initialize.
     */
    val loggingInterceptor: HttpLoggingInterceptor by lazy {
        HttpLoggingInterceptor(fileLogger).apply {
            // At BODY level, headers and bodies of every request and response reach fileLogger.
            level = HttpLoggingInterceptor.Level.BODY
        }
    }

    class FileLogger2 : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            // Only the tag is read while logging is enabled; the message is not written anywhere
            if (isLoggingEnabled()) {
                getTag()
            }
        }
    }

    private val fileLogger = FileLogger2()

    val gson: Gson by lazy {
        Gson().newBuilder()
            .serializeNulls()
            .setLenient()
            .create()
    }

    companion object {
        /**
         * Inside the companion, javaClass is the companion's class, so this is ApiClient's name
         * with "$Companion" appended.
         */
        private val tag = javaClass.name
        private var loggingEnabled = false
        private const val FORWARD_SLASH_CHAR = '/'

        const val HEADER_NAME_X_API_KEY = "x-api-key"
        const val HEADER_VALUE_X_TOKEN = "x-newyu-token"
        const val HEADER_NAME_ADC_PLATFORM = "Abbott-ADC-App-Platform"
        const val HEADER_NAME_ACCEPT_LANGUAGE = "Accept-Language"
        const val HEADER_NAME_VERSION = "Version"
        const val HEADER_NAME_PLATFORM = "Platform"
        const val HEADER_NAME_CONTENT_TYPE = "Content-Type"
        const val HEADER_VALUE_APPLICATION_JSON = "application/json"

        fun getTag() = tag
        fun isLoggingEnabled() = loggingEnabled
        fun setLoggingEnabled(enable: Boolean) {
            loggingEnabled = enable
        }

        fun disableLogging() {
            setLoggingEnabled(false)
        }

        /**
         * Called before a logged service is used: building it turned logging off, this turns it
         * back on for the calls that follow.
         */
        fun prepare() {
            setLoggingEnabled(true)
        }

        /**
         * Only the last character is checked, so "a" becomes "a/", "a/" and "a//" stay unchanged,
         * and "" becomes "/".
         */
        fun ensureTrailingSlash(apiUrl: String): String {
            return if (apiUrl.endsWith(FORWARD_SLASH_CHAR)) {
                apiUrl
            } else {
                apiUrl + FORWARD_SLASH_CHAR
            }
        }
    }
}
