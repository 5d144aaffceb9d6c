/*
 * Plain LVEvent subclass with no state; matched purely by its type.
 */
package com.renlalio.trident.app.upload.libreView

class LVUploadSuccessEvent : LVEvent()
