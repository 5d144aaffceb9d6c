/*
 * Supplies a fixed log message for the high glucose alarm path.
 */
package com.renlalio.trident.app.services

object PresentingHighGlucoseMessage : Function0<String> {
    override fun invoke(): String =
        "GlucoseAlarmService::onHandleWork -> Presenting High Glucose"
}
