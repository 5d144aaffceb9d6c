/*
 * Exposes the missed-notification handler held by Bootstrapper as a zero-argument function object.
 */
package com.renlalio.trident.app.core.alarms

import com.renlalio.trident.app.startup.Bootstrapper

object MissedNotificationHandlerProvider : () -> MissedNotificationHandler {
  override fun invoke(): MissedNotificationHandler {
    return Bootstrapper.missedNotificationHandler
  }
}
