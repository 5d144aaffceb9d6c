package com.renlalio.trident.app.upload.libreView

class LVSensorEndedEvent : LVEvent()
