// Stand-in for the in-house analytics module's Segment settings (the module is not available
// here). Only carries the values AnalyticsManager passes.
package com.lanberio.segment

data class SegmentConfig(
    val anonymousId: String,
    val trackApplicationLifecycleEvents: Boolean,
    val useLifecycleObserver: Boolean,
    val collectDeviceId: Boolean,
    val flushAt: Int,
    val flushInterval: Int,
    val writeKey: String
)
