/*
 * Declares three no-argument, no-result calls for loading and rebuilding configuration.
 */
package com.renlalio.trident.app.core.appConfig

interface IAppConfigLoader {




    fun loadConfigFromServer()

    fun loadAssetConfigFromServer()

    fun rebuildConfig()




}
