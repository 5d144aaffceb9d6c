package com.renlalio.trident.app.services.notificationReceivers

/**
 * The receiver of the daily agreements check stands in the tree as PeriodicTaskReceiver.
 */
typealias CheckAgreementsReceiver = PeriodicTaskReceiver
