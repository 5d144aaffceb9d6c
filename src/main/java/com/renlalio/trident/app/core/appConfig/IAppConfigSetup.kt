/*
 * Declares one suspending load taking a Context; update defaults to false.
 */
package com.renlalio.trident.app.core.appConfig

import android.content.Context

//Main Initializer
interface IAppConfigSetup {

    suspend fun loadConfig(context: Context, update: Boolean = false):AppConfigJsonResult


}
