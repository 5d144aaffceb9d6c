/*
 * Supplies a device identifier and turns a throwable into a displayable message.
 */
package com.renlalio.trident.app.util

interface DeviceIdentityProvider {
    fun getDeviceId(): String
    fun getErrorMessage(e: Throwable?): String?
}
