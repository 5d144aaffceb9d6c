package com.renlalio.trident.app.core.alarms.model

/**
 * for an alarm type the rules for posting a notification
 */
enum class PostNotificationRule {
    /**
     * Declaration order sets the ordinals, so reordering changes any stored ordinal.
     */
    DoNotPost, PostIfChangeFromLastCheck
}
