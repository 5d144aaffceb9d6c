/*
 * Declares one operation that supplies the app's system configuration.
 */
package com.renlalio.trident.app.startup2

import com.renlalio.trident.app.core.appConfig.SystemConfiguration

interface ConfigProvider {
    fun loadSystemConfiguration(): SystemConfiguration
}
