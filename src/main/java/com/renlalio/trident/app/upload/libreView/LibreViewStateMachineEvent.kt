/*
 * Inputs the upload state machine dispatches on, translated from event bus events by its
 * subscriptions.
 */
package com.renlalio.trident.app.upload.libreView

enum class LibreViewStateMachineEvent (val rawValue: Int) {

    Unknown(0),
    NewRecord(1),
    InternetReachable(2),
    InternetNotReachable(3),
    APPLaunch(5),
    UploadSuccess(7),
    UploadFailed(8),
    SensorEnded(9),
    DNDDisable(10)
}
