/*
 * Event bus message naming a record, by number and type, to queue for upload.
 */
package com.renlalio.trident.app.upload.libreView

import com.renlalio.trident.app.sensor.RealmInitializer

class LVDataUploadEvent(
    val recordNumber: Long,
    val recordType: RealmInitializer.EventType
) : LVEvent()
{
    constructor(i: Int, recordType: RealmInitializer.EventType):this(i.toLong(),recordType)
}
