/*
 * Returns a dashed separator line without a trailing newline when invoked.
 */
package com.renlalio.trident.app.account

internal object SeparatorLine : () -> Any {
    override fun invoke(): String = "-------------------------------------------"

}
