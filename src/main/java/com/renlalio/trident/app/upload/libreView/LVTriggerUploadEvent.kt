package com.renlalio.trident.app.upload.libreView

/**
 * Sent when a record has been queued for upload; the state machine handles it as NewRecord.
 */
class LVTriggerUploadEvent : LVEvent()
