/*
 * Supplies fixed message text for an idle drawer, produced only when invoked.
 */
package com.renlalio.trident.app.activities

internal object DrawerIdleMessage : () -> String {
    override fun invoke(): String = "Drawer is idle!"
}
