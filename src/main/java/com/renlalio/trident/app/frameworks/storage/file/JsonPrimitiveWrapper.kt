/*
 * Maps Boolean, Int, Long, Float, Double and String to matching wrapper subclasses, so a primitive
 * can be stored inside a JSON object and read back with the right type. When writing, fromValue
 * picks the wrapper from a value. When reading, extractClass picks it from a class. Both return
 * null for other types.
 */
package com.renlalio.trident.app.frameworks.storage.file

internal open class JsonPrimitiveWrapper<T>(val value: T) {
    companion object {

        fun extractClass(
            valueClass: Class<*>
        ): Class<out JsonPrimitiveWrapper<*>>? {
            return when {
                // The samples are tested in order against the class, so a supertype takes the
                // first sample it matches. For example, Number::class.java skips true, matches 1
                // and gets IntJsonWrapper.
                valueClass.isInstance(true) -> BooleanJsonWrapper::class.java
                valueClass.isInstance(1) -> IntJsonWrapper::class.java
                valueClass.isInstance(1L) -> LongJsonWrapper::class.java
                valueClass.isInstance(1.5f) -> FloatJsonWrapper::class.java
                valueClass.isInstance(1.5) -> DoubleJsonWrapper::class.java
                valueClass.isInstance("") -> StringJsonWrapper::class.java
                else -> null
            }
        }

        fun <T> fromValue(value: T): JsonPrimitiveWrapper<*>? {
            return when (value) {
                is Boolean -> BooleanJsonWrapper(value)
                is Int -> IntJsonWrapper(value)
                is Long -> LongJsonWrapper(value)
                is Float -> FloatJsonWrapper(value)
                is Double -> DoubleJsonWrapper(value)
                is String -> StringJsonWrapper(value)
                else -> null
            }
        }
    }
}
