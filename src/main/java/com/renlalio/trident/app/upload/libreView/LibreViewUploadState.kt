/*
 * States of the upload state machine; Idle is the reset state.
 */
package com.renlalio.trident.app.upload.libreView

enum class LibreViewUploadState(val rawValue: Int) {
    NotDetermined(0),
    Idle(1),
    Uploading(2),
    Pending(3),
    Retry(4)
}
