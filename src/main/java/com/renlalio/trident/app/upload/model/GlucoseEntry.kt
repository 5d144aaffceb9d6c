/*
 * A glucose value ready for upload, holding a record number, a preformatted timestamp string, the
 * value in mg/dL and extended properties.
 */
package com.renlalio.trident.app.upload.model

import com.google.gson.JsonObject

class GlucoseEntry(var recordNumber: Long, val timestamp: String, val valueInMgPerDl: Double, var extendedProperties: JsonObject)
