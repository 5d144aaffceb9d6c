package com.renlalio.trident.app.upload.libreView

/**
 * Sent instead of LVTriggerUploadEvent when the queued record is a sensor end; the state machine
 * handles it as SensorEnded.
 */
class LVSensorEndedEvent : LVEvent()
