/*
 * Persists the startup stage in preferences behind an in-memory cache, supplies the system
 * configuration and chooses the start destination name from account and sensor state. Unlike a
 * plain read, getStartUpStage writes the LoadingAppConfig default back to preferences on first
 * use. resolveStartDestination gives sensor state priority. With an active sensor found, the
 * result is warm-up or home, whatever the account state. Without one, only a signed-in account
 * leads to the scan screen.
 */
package com.renlalio.trident.app.startup2

import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.agreements.AgreementsManager
import com.renlalio.trident.app.alarms.detection.SensorRepository
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.SystemConfiguration
import com.renlalio.trident.app.entities.SensorEntity
import com.renlalio.trident.app.frameworks.storage.preference.PreferenceService
import com.renlalio.trident.app.frameworks.storage.preference.set
import com.renlalio.trident.app.repository.SensorBaseRepository
import com.renlalio.trident.app.services.ServiceDirectory

object StartUpNavigator : ConfigProvider {
    private const val PREFKEY_START_UP_STAGE = "PREFKEY_START_UP_STAGE"
    private var startUpStageCache: StartUpStage? = null
    private val TAG = javaClass.name
    private val serviceDirectory: ServiceDirectory = ServiceDirectory.INSTANCE
    private val preferences: PreferenceService = serviceDirectory.storageService.preferences


    /**
     * Keeps the most recent configuration returned by loadSystemConfiguration. Nothing else here
     * writes it.
     */
    private var systemConfiguration: SystemConfiguration? = null

    /**
     * Retrieves the [SystemConfiguration]
     * @return configuration that is also saved for future reference
     */
    override fun loadSystemConfiguration(): SystemConfiguration {
        val configuration: SystemConfiguration =
            AppConfig.retrieveSystemConfiguration(true)
        systemConfiguration = configuration
        return configuration
    }


    /**
     * Reads preferences directly and bypasses the cache. Before getStartUpStage has stored its
     * default, this can return null.
     */
    fun readStartUpStage(): StartUpStage? {
        return preferences.read(PREFKEY_START_UP_STAGE, StartUpStage::class.java, null)
    }

    fun resolveStartDestination():String{
        // The sensor lookup runs once. Whether it is active in warm-up terms is asked separately
        // of SensorBaseRepository in each branch.
        var sensor: SensorEntity? = SensorRepository.findActiveSensor()
        // Three outer cases: no account login, a login that is signed in, and a login that is not
        // signed in. The first and third resolve identically. For example, no login and no sensor
        // goes to resolveAcceptanceDestination. A signed-in account with a sensor for which
        // isSensorActive is false gives HOME_FRAGMENT.
        return if (!AccountManager.hasAccountLogin()) {
            if (sensor == null){
                resolveAcceptanceDestination()
            } else {
                if(SensorBaseRepository.isSensorActive()) {
                    "newSensorWarmupFragment"
                } else {
                    "HOME_FRAGMENT"
                }
            }
        } else {
            if (AccountManager.isSignedIn()) {
                if (sensor == null) {
                    "newSensorScanFragment"
                } else {
                    if(SensorBaseRepository.isSensorActive()) {
                        "newSensorWarmupFragment"
                    } else {
                        "HOME_FRAGMENT"
                    }
                }
            } else {
                if (sensor == null) {
                    resolveAcceptanceDestination()
                } else {
                    if(SensorBaseRepository.isSensorActive()) {
                        "newSensorWarmupFragment"
                    } else {
                        "HOME_FRAGMENT"
                    }
                }
            }
        }
    }

    /**
     * A pending terms-of-use update takes precedence over applying a new sensor.
     */
    private fun resolveAcceptanceDestination(): String =
        if (AgreementsManager.termsOfUseAgreementUpdate) {
            "termsOfUseAcceptanceFragment"
        } else {
            "newSensorApplyFragment"
        }


    fun getStartUpStage(): StartUpStage? {
        if (startUpStageCache == null) {
            startUpStageCache =
                preferences.read(PREFKEY_START_UP_STAGE, StartUpStage::class.java, null)
            // On first use, the default is both cached and persisted, so later readStartUpStage
            // calls see LoadingAppConfig.
            if (startUpStageCache == null) {
                startUpStageCache = StartUpStage.LoadingAppConfig
                preferences[PREFKEY_START_UP_STAGE] = startUpStageCache
            }
            "startUpStageCache ${startUpStageCache?.name}"
            startUpStageCache
        } else {
            "startUpStageCache ${startUpStageCache?.name}"
            startUpStageCache
        }
        return startUpStageCache
    }

    /**
     * Setting null clears both the cache and the stored value. The next getStartUpStage call then
     * finds nothing and resets to LoadingAppConfig.
     */
    fun setStartUpStage(startUpStage: StartUpStage?) {
        startUpStageCache = startUpStage
        preferences[PREFKEY_START_UP_STAGE] = startUpStage
    }

    /**
     * LCD          -   Loading app configuration
     * LS           -   Landing Screen
     * NA           -   Navigate Account
     * NAGR         -   Navigate Agreements
     * NUOMT        -   Navigate Unit Of Measure Tutorial
     * NGRT         -   Navigate Glucose Reading Tutorial
     * NAT          -   Navigate Alarms Tutorial
     *
     */

    enum class StartUpStage {
        LoadingAppConfig,
        LandingScreen,
        NavigateAccount,
        NavigateAgreements,
        NavigateSensorResults,
        NavigateTutorialUnitOfMeasure,
        NavigateTutorialGlucoseReading,
        NavigateTutorialAlarms
    }
}
