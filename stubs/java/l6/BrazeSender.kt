// Stand-in for the in-house analytics module's Braze sender (the module, an outside messaging
// service, is not available here). It sends nothing; it keeps what it would send.
package l6

class BrazeSender(val accountSession: Any, val logger: Any) {
    val sentEvents = mutableListOf<Pair<String, Map<String, String>>>()
    val sentTraits = mutableListOf<Pair<String, String>>()

    fun sendEvent(
        segmentEventType: String,
        eventProperties: Map<String, String>,
        allowedEvents: List<String>,
        debugMode: Boolean
    ) {
        if (allowedEvents.contains(segmentEventType)) {
            sentEvents.add(segmentEventType to eventProperties)
        }
    }

    fun sendTrait(nativeTraitKey: String, value: String, allowedTraits: List<String>, debugMode: Boolean) {
        if (allowedTraits.contains(nativeTraitKey)) {
            sentTraits.add(nativeTraitKey to value)
        }
    }
}
