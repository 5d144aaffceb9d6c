/*
 * Fixes T to Int, so Gson reads the wrapped value field as an Int.
 */
package com.renlalio.trident.app.frameworks.storage.file

internal class IntJsonWrapper(value: Int): JsonPrimitiveWrapper<Int>(value)
