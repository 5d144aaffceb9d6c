/*
 * Reports a failed upload with an optional ResultCode that the state machine maps to a failure
 * reason.
 */
package com.renlalio.trident.app.upload.libreView

import api.ResultCode

class LVUploadFailedEvent(
    val failureReason: ResultCode?
    ): LVEvent()
