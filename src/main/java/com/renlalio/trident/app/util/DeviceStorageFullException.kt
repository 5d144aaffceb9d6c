package com.renlalio.trident.app.util

import java.io.IOException

/**
 * Thrown when the device lacks the free storage a download needs.
 */
class DeviceStorageFullException : IOException("Not enough free storage on the device")
