/*
 * Returns a dashed separator line ending in a newline when invoked.
 */
package com.renlalio.trident.app.account

internal object NewlineSeparator : () -> Any {
    override fun invoke(): String = "-------------------------------------------\n"

}
