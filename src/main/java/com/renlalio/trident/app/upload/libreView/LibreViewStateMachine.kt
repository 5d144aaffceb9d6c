package com.renlalio.trident.app.upload.libreView

/**
 * Event bus receiver id that this state machine registers under.
 */
const val RECEIVER_ID_LIBREVIEW_STATE_MACHINE = "RECEIVER_ID_LIBREVIEW_STATE_MACHINE"
