package com.renlalio.trident.app.upload.libreView

class LVTriggerUploadEvent : LVEvent()
