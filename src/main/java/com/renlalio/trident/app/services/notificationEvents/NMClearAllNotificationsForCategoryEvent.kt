package com.renlalio.trident.app.services.notificationEvents

import com.renlalio.trident.app.frameworks.eventbus.Event

/**
 * Asks TridentNotificationsManager to clear the notifications of a category.
 */
class NMClearAllNotificationsForCategoryEvent(val category: NMCategoryType) : Event()
