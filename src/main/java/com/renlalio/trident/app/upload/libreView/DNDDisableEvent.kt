/*
 * Subclasses LVEvent without adding data; receivers tell it apart by type.
 */
package com.renlalio.trident.app.upload.libreView

class DNDDisableEvent : LVEvent()
