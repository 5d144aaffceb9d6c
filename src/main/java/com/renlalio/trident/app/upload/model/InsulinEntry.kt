/*
 * An upload entry for an insulin dose, holding the insulin category and the number of units on top
 * of the fields of Entry. There is one constructor, and it always requires extended properties.
 */
package com.renlalio.trident.app.upload.model

import com.google.gson.JsonObject
import java.time.ZonedDateTime

class InsulinEntry: Entry {
    private val insulinType: InsulinType
    /**
     * Nullable here, although InsulinEntryBuilder always passes a non-null value.
     */
    private val units: Double?

    constructor(recordNumber: Long, deleted: Boolean, timestampUtc: ZonedDateTime, timestampLocal: ZonedDateTime, insulinType: InsulinType, units: Double?, extendedProperties: JsonObject): super(recordNumber, deleted, timestampUtc, timestampLocal, extendedProperties) {
        this.insulinType = insulinType
        this.units = units
    }
}
