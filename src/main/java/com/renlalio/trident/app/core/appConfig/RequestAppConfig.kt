/*
 * Loads the app configuration in two stages: first a built-in UserSettings made from fixed values,
 * then an asset list and a system configuration fetched through the labeling service from the
 * Bootstrapper's service directory. getStaticAndDynamicConfig has to run first, because the server
 * stage needs the static settings' country code and the getters return null until results are
 * stored. Getters that take fromServer choose between the fetched copy and the built-in copy.
 * Neither stage throws; each reports problems through AppConfigJsonResult.
 */
package com.renlalio.trident.app.core.appConfig

import android.content.Context
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.startup.Bootstrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RequestAppConfig(private val context: Context) : IAppConfigParser {

  /**
   * Fetched copies; readDynamicConfigFromServer fills assetListConfig and systemConfig.
   */
  private var userSettings: UserSettings? = null
  private var alarmConfig: AlarmConfig? = null
  private var assetListConfig: AssetListConfig? = null
  private var systemConfig: SystemConfiguration? = null

  /**
   * Built-in copies; readStaticConfigFromAssets sets userSettingsStatic.
   */
  private var alarmConfigStatic: AlarmConfig? = null
  private var userSettingsStatic: UserSettings? = null
  private var systemConfigStatic: SystemConfiguration? = null

  /**
   * Each flag records whether its stage last finished, and is reset to false when that stage
   * fails.
   */
  private var flagAssetsConfigLoadComplete = false
  private var flagServerConfigLoadComplete = false


  override fun getUserSettingJSON(fromServer: Boolean): UserSettings? {

    if (fromServer) {
      return userSettings
    }
    return userSettingsStatic
  }

  override fun getSystemConfigJSON(fromServer: Boolean): SystemConfiguration? {
    if (fromServer) {
      return systemConfig
    }
    return systemConfigStatic
  }

  /**
   * A static failure returns early, so the server stage never reads a null userSettingsStatic.
   */
  override suspend fun getStaticAndDynamicConfig(): AppConfigJsonResult {
    val staticResult = readStaticConfigFromAssets()
    if (staticResult is AppConfigJsonResult.Failure) {
      return staticResult
    }

    return readDynamicConfigFromServer()
  }

  /**
   * Any exception is wrapped as Failure with the message "Static Load Failure", so the caller can
   * tell it apart from a remote failure.
   */
  private fun readStaticConfigFromAssets(): AppConfigJsonResult {
    return try {
      userSettingsStatic = getStaticValuesFromBuild()
      flagAssetsConfigLoadComplete = true

      AppConfigJsonResult.Success
    } catch (throwable: Exception) {
      flagAssetsConfigLoadComplete = false
      AppConfigJsonResult.Failure(Throwable("Static Load Failure", throwable))

    }
  }

  private suspend fun readDynamicConfigFromServer(): AppConfigJsonResult {
    // Runs on the IO dispatcher because both labeling service calls fetch over the network.
    return withContext<AppConfigJsonResult>(Dispatchers.IO) {
      try {

        val labelingService = Bootstrapper.serviceDirectory.labelingService

        // If the static settings or their country code are null, the !! operators throw, and the
        // catch below turns that into FailureRemote.
        assetListConfig =
          labelingService.getAssetListConfig(userSettingsStatic!!.countryCode!!)
        if (assetListConfig == null) {
          throw Exception("Unable to Fetch Asset List config")
        }

        // The asset list's Configuration value, after updateLocalePlaceholders runs with the
        // context, names the config file to fetch.
        systemConfig =
          labelingService.getConfigFile(
            assetListConfig!!.updateLocalePlaceholders(context).Configuration
          )

        flagServerConfigLoadComplete = true

        return@withContext AppConfigJsonResult.Success

      } catch (e: Throwable) {
        e.printStackTrace()

        flagServerConfigLoadComplete = false
        Logger.error("RequestAppConfig", "Failure: App Config JSON download Error")

        return@withContext AppConfigJsonResult.FailureRemote(Throwable("Dynamic Load  Failure", e))
      }
    }
  }

  private fun getStaticValuesFromBuild(): UserSettings {
    // This local shadows the field of the same name; the caller assigns the returned value to the
    // field.
    lateinit var userSettingsStatic: UserSettings

    // The arguments are positional, so their order must match the UserSettings constructor
    // exactly.
    userSettingsStatic = UserSettings(
      false,
      false,
      "appNameValue_lower",
      true,
      "GB",
      "1",
      "mmol",
      true,
      false,
      true,
      false,
      false,
      false,
      720,
      false,
      true,
      "05021791004720",
      "Example Medical Ltd.\n1 Sample Road\nSampletown\nZZ1 1ZZ",
      true,
      true,
      false,
      false,
      false,
      false,
      false,
      "72230-01",
      20160,
      false,
      true,
      true,
      true,
      true,
      false,
      55,
      false,
      250,
      false,
      70,
      false,
      false,
      "www.shop.example/redirects/app-webshop-link-UK",
      "0, 1",
      "https://distribution.example/distribution/fxaa20.aspx?product=m_fsl3_CompatibleSensor&version=3.3.0&os=android&region=GB&language=xx_yy",
      true,
      true,
      false,
      null,
      null,
      null,
      null,
      null,
      90,
      false,
      false,
      true,
      true,
      false,
      0,
      null,
      false,
      "",
      "0"
    )

    return userSettingsStatic
  }

  /**
   * Set as soon as the asset list arrives, so it can be non-null even when the later system config
   * fetch failed.
   */
  override fun getAssetListConfigJSON(): AssetListConfig? {
    return assetListConfig
  }

  override fun getAlarmConfigJSON(fromServer: Boolean): AlarmConfig? {
    if (fromServer) {
      return alarmConfig
    }
    return alarmConfigStatic
  }
}
