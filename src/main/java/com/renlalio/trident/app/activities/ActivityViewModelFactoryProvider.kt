/*
 * Returns the wrapped activity's default ViewModel factory on each call, for use wherever a
 * function producing a factory is expected.
 */
package com.renlalio.trident.app.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
