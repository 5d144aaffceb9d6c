/*
 * Holds six device description strings as private constructor properties; it declares no members
 * that read them.
 */
package com.renlalio.trident.app.upload.model

class Device(
    private val modelName: String,
    private val hardwareDescriptor: String,
    private val osVersion: String,
    private val uniqueIdentifier: String,
    private val osType: String,
    private val hardwareName: String,
    ) {
}
