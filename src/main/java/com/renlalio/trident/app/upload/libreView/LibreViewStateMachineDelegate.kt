/*
 * Notified on each setStateValue call with the old and new state, even when they are equal.
 */
package com.renlalio.trident.app.upload.libreView

interface LibreViewStateMachineDelegate {
    fun stateMachine(machine: LibreViewStateMachine, didTransitFromInitialState:
    LibreViewUploadState, toFinalState: LibreViewUploadState)
}
