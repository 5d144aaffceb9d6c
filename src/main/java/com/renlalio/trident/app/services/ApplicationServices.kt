package com.renlalio.trident.app.services

import com.renlalio.trident.app.services.numera.NumeraWebApi

/**
 * The services the application hands out to account handlers (ServiceDirectory).
 */
interface ApplicationServices {
    fun numeraWebApi(): NumeraWebApi
}
