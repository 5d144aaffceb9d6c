package com.renlalio.trident.app.debug

import com.google.gson.Gson

/**
 * The debug build's settings: whether a mock user is shown, and the factory that builds services
 * against the mock servers. The disabled build never hands one out.
 */
interface DebugSettings {
    val isMockUser: Boolean

    fun serviceFactory(): ServiceFactory

    interface ServiceFactory {
        fun withGson(gson: Gson): ServiceFactory

        fun <T> create(apiUrl: String, apiClass: Class<T>): T
    }
}
