package com.renlalio.trident.app.sensorapply.state

/**
 * Used for Navigating to sensor apply screens
 *
 * Each object tells the observing screen which agreement notice to show next,
 * while the current stage itself is kept in [SensorApplyStore].
 */
sealed class SensorApplyNavigation {

    /**
     * Navigation to Terms Of Use
     */
    object TermsOfUseNavigation: SensorApplyNavigation()

    /**
     * Navigation to Privacy Notice
     */
    object PrivacyNavigation: SensorApplyNavigation()

    /**
     * Navigation to Phone Warnings
     */
    object PhoneWarningsNavigation: SensorApplyNavigation()

}
