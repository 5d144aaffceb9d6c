/*
 * Lets the state machine ask how many records still await upload.
 */
package com.renlalio.trident.app.upload.libreView

interface LibreViewStateMachineDatasource {

    fun numberOfRemainingUploads(stateMachine: LibreViewStateMachine):Int
}
