// Stand-in for the in-house analytics module's telemetry client (the module, an outside analytics
// service, is not available here). It sends nothing: events and traits are kept in memory until
// flush() drops them.
package s6

import android.content.Context
import com.lanberio.segment.SegmentConfig
import u6.TelemetryParam
import u6.UserTrait

class Telemetry(val segmentConfig: List<SegmentConfig>) {
    var userId: String? = null
        private set
    val pendingEvents = mutableListOf<Pair<String, List<TelemetryParam>>>()
    val userTraits = linkedMapOf<String, String?>()

    fun configure(context: Context) {
    }

    fun identify(userId: String) {
        this.userId = userId
    }

    fun setUserTrait(userTrait: UserTrait) {
        userTraits[userTrait.key] = userTrait.value
    }

    fun trackEvent(keyName: String, data: ArrayList<TelemetryParam> = arrayListOf()) {
        pendingEvents.add(keyName to data)
    }

    fun flush() {
        pendingEvents.clear()
    }
}
