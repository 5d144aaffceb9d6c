/*
 * Returns Bootstrapper's notifications manager, looked up at each call rather than stored, for
 * code expecting a supplier function.
 */
package com.renlalio.trident.app.activities

import com.renlalio.trident.app.services.notificationService.TridentNotificationsManager
import com.renlalio.trident.app.startup.Bootstrapper

internal object NotificationsManagerProvider : () -> TridentNotificationsManager {
    override fun invoke(): TridentNotificationsManager = Bootstrapper.tridentNotificationsManager
}
