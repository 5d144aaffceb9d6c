/*
 * Returns the wrapped activity's ViewModel store on every call, for code that takes a
 * store-supplying function.
 */
package com.renlalio.trident.app.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
