/*
 * Fixes T to String, so Gson reads the wrapped value field as a String.
 */
package com.renlalio.trident.app.frameworks.storage.file

internal class StringJsonWrapper(value: String): JsonPrimitiveWrapper<String>(value)
