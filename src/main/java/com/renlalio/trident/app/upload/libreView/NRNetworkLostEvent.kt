/*
 * Field-less NREvent subclass; receivers distinguish it by its class alone.
 */
package com.renlalio.trident.app.upload.libreView

class NRNetworkLostEvent : NREvent()
