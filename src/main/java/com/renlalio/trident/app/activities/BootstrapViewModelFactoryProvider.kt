/*
 * Returns the main view model factory held by Bootstrapper, read at each call rather than captured
 * once.
 */
package com.renlalio.trident.app.activities

import androidx.lifecycle.ViewModelProvider
import com.renlalio.trident.app.startup.Bootstrapper

internal object BootstrapViewModelFactoryProvider : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory = Bootstrapper.tridentMainViewModelFactory
}
