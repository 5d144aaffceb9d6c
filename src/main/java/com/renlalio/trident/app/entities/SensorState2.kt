/*
 * Sensor states numbered 0x00 to 0x08, with an empty companion object.
 */
package com.renlalio.trident.app.entities

enum class SensorState2(val rawValue: Int) {
    NONE(0x00),
    WARMINGUP(0x01),
    ACTIVATED(0x02),
    CONNECTED(0x03),
    DISCONNECTED(0x04),
    ENDED(0x05),
    EXPIRED(0x06),
    TERMINATED(0x07),
    ERROR(0x08);

    companion object
}
