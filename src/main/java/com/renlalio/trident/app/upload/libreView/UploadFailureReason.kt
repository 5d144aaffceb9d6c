/*
 * Failure categories; NetworkUnreachable and Unknown lead to Pending, the others to a timed Retry.
 */
package com.renlalio.trident.app.upload.libreView

enum class UploadFailureReason (val rawValue: Int){
    Unknown(0),
    NetworkUnreachable(1),
    NetworkError(2),
    Others(3)
}
