/*
 * Fixes T to Double, so Gson reads the wrapped value field as a Double.
 */
package com.renlalio.trident.app.frameworks.storage.file

internal class DoubleJsonWrapper(value: Double): JsonPrimitiveWrapper<Double>(value)
