/*
 * Chooses the concrete serializer for a JSON object by reading its "type" string, so that a
 * BaseEvent can be decoded without knowing its subtype in advance.
 */
package com.segment.analytics.kotlin.core

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Converts JSON into [BaseEvent] where BaseEvent is implemented in [AliasEvent], [ScreenEvent]
 * [GroupEvent], [IdentifyEvent], and [TrackEvent].
 */
object b_2 : JsonContentPolymorphicSerializer<BaseEvent>(BaseEvent::class) {
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<out BaseEvent> {
        // This throws if the element is not a JSON object or "type" is not a primitive. A missing
        // key yields null and falls through to the throw below.
        val eventType = element.jsonObject["type"]?.jsonPrimitive?.content
        eventType?.let {
            when (it) {
                "screen" -> return ScreenEvent.serializer()
                "identify" -> return IdentifyEvent.serializer()
                "alias" -> return AliasEvent.serializer()
                "group" -> return GroupEvent.serializer()
                "track" -> return TrackEvent.serializer()
            }
        }
        // Reached for a missing key and for any unmatched value, such as "page" or "Track",
        // because matching is exact and case-sensitive.
        throw Exception("Unknown Event: key 'type' not found or does not matches any event type")
    }

}
