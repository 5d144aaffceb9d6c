/*
 * Fetches static and dynamic config through RequestAppConfig on the IO dispatcher, and only when
 * that fetch succeeds has an AppConfigLoader fill the database from it. The caller gets Success,
 * or the first failure from either the fetch or the loading.
 */
package com.renlalio.trident.app.core.appConfig

import android.content.Context
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.settings.constants.AppConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AppConfigSetup : IAppConfigSetup {
    val TAG = javaClass.name

    /**
     * With update the static user settings are refreshed, otherwise the config is rebuilt. Asset
     * config and then server config are loaded next, and any exception is returned as Failure
     * rather than thrown.
     */
    internal fun populateDatabaseWithConfigs(loader: AppConfigLoader, update: Boolean): AppConfigJsonResult {
        return try {
            if (update) loader.setUpdatedUserSettingsStatic() else loader.rebuildConfig()
            loader.loadAssetConfigFromServer()
            loader.loadConfigFromServer()
            AppConfigJsonResult.Success
        } catch (e: Exception) {
            AppConfigJsonResult.Failure(e)
        }
    }

    internal fun logSessionEntry(context: Context) {

        val countryName = AppConstants.getCountryName(context = context, DeviceInfo.getCountryCode())

        // Session header lines are built here but not written anywhere
        val divider = { "--------------------------------------------------" }

        StringBuilder().append("Software Full Version :  ").append("3.6.4.11771")

        StringBuilder().append("CountryName : ").append(countryName)

        val closingDivider = { "--------------------------------------------------" }
    }

    override suspend fun loadConfig(context: Context, update: Boolean): AppConfigJsonResult = withContext(Dispatchers.IO){

        val requester = RequestAppConfig(context)
        val response = requester.getStaticAndDynamicConfig()

        // A failed fetch is passed back unchanged, and no loader is created.
        return@withContext when (response) {
            is AppConfigJsonResult.Success -> {
                val loader = AppConfigLoader(requester)
                val result = populateDatabaseWithConfigs(loader, update)
                logSessionEntry(context)
                result
            }
            else -> { response }
        }
    }

}
