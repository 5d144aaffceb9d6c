/*
 * Mutable settings holder; the two strings start null and both JSON objects start empty.
 */
package com.renlalio.trident.app.upload.model

import com.google.gson.JsonObject

class DeviceSettings {
    var firmwareVersion: String? = null
    var timestamp: String? = null
    var factoryConfig = JsonObject()
    var miscellaneous = JsonObject()
}
