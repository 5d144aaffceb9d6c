/*
 * Fixes T to Boolean, so Gson reads the wrapped value field as a Boolean.
 */
package com.renlalio.trident.app.frameworks.storage.file

internal class BooleanJsonWrapper(value: Boolean): JsonPrimitiveWrapper<Boolean>(value)
