/*
 * A field-less LVEvent subclass; its class alone identifies the event.
 */
package com.renlalio.trident.app.upload.libreView

class DisableConnectedAppsAndSignOut : LVEvent()
