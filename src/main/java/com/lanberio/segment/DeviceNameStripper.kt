/*
 * Rebuilds each event's context JSON with the device object copied minus one key, then assigns the
 * result back onto the same event instance. Events whose context has no device entry pass through
 * unchanged.
 */
package com.lanberio.segment

import com.segment.analytics.kotlin.core.Analytics
import com.segment.analytics.kotlin.core.BaseEvent
import com.segment.analytics.kotlin.core.platform.Plugin
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject

// Removes the device name from the context of every event.
class DeviceNameStripper : Plugin {

    /**
     * Enrichment plugins run in the enrichment stage of the pipeline.
     */
    override val type: Plugin.Type = Plugin.Type.Enrichment
    override lateinit var analytics: Analytics

    override fun execute(event: BaseEvent): BaseEvent {
        val json   = event.context
        // With no device key, the event is returned early and no JSON is rebuilt.
        val device = json["device"]?.jsonObject ?: return event
        val strippedDevice = buildJsonObject {
            device.entries.forEach { (k, v) ->
                if (k != "name") put(k, v)
            }
        }

        // Keys keep their original order, and device is swapped in at its own position.
        val strippedEvent = buildJsonObject {
            json.entries.forEach { (k, v) ->
                when (k) {
                    "device" -> put("device", strippedDevice)
                    else     -> put(k, v)
                }
            }
        }

        // mutate the event *in place* - do NOT return a new one
        event.context = JsonObject(strippedEvent)
        return event
    }
}
