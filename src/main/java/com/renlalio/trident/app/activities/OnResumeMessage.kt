/*
 * Supplies fixed message text for the main activity's resume, produced only when invoked.
 */
package com.renlalio.trident.app.activities

internal object OnResumeMessage : () -> String {
    override fun invoke(): String = "TridentMainActivity onResume"
}
