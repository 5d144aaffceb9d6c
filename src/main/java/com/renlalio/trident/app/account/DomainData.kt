/*
 * Gson-mapped holder for the sensor name read from the "activeSensor" key.
 */
package com.renlalio.trident.app.account

import com.google.gson.annotations.SerializedName

data class DomainData(@SerializedName("activeSensor") val activeSensor: String?)
