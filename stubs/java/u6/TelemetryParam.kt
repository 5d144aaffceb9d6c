// Stand-in for the in-house analytics module's event parameter (the module is not available
// here): one key/value pair of a telemetry event.
package u6

data class TelemetryParam(val key: String, val value: String)
