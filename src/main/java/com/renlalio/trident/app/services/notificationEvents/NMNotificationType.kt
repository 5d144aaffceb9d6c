package com.renlalio.trident.app.services.notificationEvents

/** Alarm Notification Event Types               */
enum class NMNotificationType (val type: Int) {
    ALARM_NOTIFY_PRESENT     (1),
    ALARM_NOTIFY_TYPE_UPDATE (2),
    ALARM_NOTIFY_REMOVE      (3),
    ALARM_NOTIFY_AUTO_DISMISS(5);

    companion object {

        /**
         * Returns the [NMNotificationType] with the given [type], or null if not found.
         * [type] is an integer representing the NMNotificationType.
         * @param type The integer value of the NMNotificationType.
         * @return The corresponding NMNotificationType, or null if not found.
         */
        fun fromInt(type: Int): NMNotificationType? {
            // Codes not listed here, such as 4, return null rather than throwing, so callers must
            // handle the null case.
            return NMNotificationType.values().find { it.type == type}
        }
    }
}
