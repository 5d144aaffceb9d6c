/*
 * Fixes T to Long, so Gson reads the wrapped value field as a Long.
 */
package com.renlalio.trident.app.frameworks.storage.file

internal class LongJsonWrapper(value: Long): JsonPrimitiveWrapper<Long>(value)
