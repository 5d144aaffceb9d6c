/*
 * An NREvent with no fields; only its type carries meaning.
 */
package com.renlalio.trident.app.upload.libreView

class NRNetworkAvailableEvent : NREvent()
