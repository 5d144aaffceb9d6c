/*
 * Fixes T to Float, so Gson reads the wrapped value field as a Float.
 */
package com.renlalio.trident.app.frameworks.storage.file

internal class FloatJsonWrapper(value: Float): JsonPrimitiveWrapper<Float>(value)
