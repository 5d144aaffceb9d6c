/*
 * Gathers the app's shared services, most built lazily on first access from one ApiClient, so the
 * labeling, storage and Numera clients share its Gson and factories. A private relay forwards
 * background, foreground, opened and closed events to each listener in managerList, and the
 * monitor built at construction reports to that relay. numeraWebApi calls ApiClient.prepare before
 * each return of the cached real client.
 */
package com.renlalio.trident.app.services

import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.frameworks.ui.activities.AbbottActivityLifecycleListener
import com.renlalio.trident.app.frameworks.ui.activities.AbbottActivityLifecycleMonitor
import com.renlalio.trident.app.network.ApiClient
import com.renlalio.trident.app.services.analytics.AnalyticsManager
import com.renlalio.trident.app.services.labeling.DistributionServerLabelingService
import com.renlalio.trident.app.services.labeling.LabelingServerApi
import com.renlalio.trident.app.services.labeling.LabelingService
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.services.sound.TridentSoundController
import com.renlalio.trident.app.startup.Bootstrapper

class ServiceDirectory(val application: TridentMainApplication) : ApplicationServices {
    private val managerList = mutableListOf<AbbottActivityLifecycleListener>()

    val networkModule: ApiClient by lazy {
        ApiClient()
    }

    /**
     * The server URL comes from the labeling.server.url system property and falls back to the
     * given default when that property is unset.
     */
    val labelingService: LabelingService by lazy {
        DistributionServerLabelingService(
            application,
            networkModule.createLoggedService(
                System.getProperty("labeling.server.url", "https://labeling-server.example"),
                LabelingServerApi::class.java
            ), Bootstrapper.labelingUtil
        )
    }

    val storageService by lazy {
        StorageService(application, networkModule.gson)
    }

    val analyticsManager by lazy {
        AnalyticsManager.instance(application)
    }

    private val mockedNumeraApi: NumeraWebApi by lazy {
        networkModule.createDebugService("http://localhost/", NumeraWebApi::class.java)
    }

    /**
     * Reading newYuUrl with !! throws NullPointerException on first access if the loaded
     * configuration has no URL, and the failed lazy is retried on the next access.
     */
    private val realNumeraApi: NumeraWebApi by lazy {
        networkModule.createLoggedService(
            StartUpNavigator.loadSystemConfiguration().newYuUrl!!,
            NumeraWebApi::class.java
        )
    }

    val soundController by lazy {
        TridentSoundController(application)
    }

    private val abbottActivityLifecycleListener = object : AbbottActivityLifecycleListener {
        override fun onAppGotoBackground() {
            managerList.forEach { it.onAppGotoBackground() }
        }

        override fun onAppGotoForeground() {
            managerList.forEach { it.onAppGotoForeground() }
        }

        override fun onAppOpened() {
            managerList.forEach { it.onAppOpened() }
        }

        override fun onAppClosed() {
            managerList.forEach { it.onAppClosed() }
        }
    }

    /**
     * This is built eagerly during construction, so the relay must be declared above it, because
     * property initializers run in textual order.
     */
    var abbottActivityLifecycleMonitor = AbbottActivityLifecycleMonitor.Builder(application)
        .withListener(abbottActivityLifecycleListener)
        .build()

    companion object {
        // This is resolved once on first read and then cached, so later changes to
        // Bootstrapper.serviceDirectory are not seen.
        @JvmStatic
        val INSTANCE: ServiceDirectory by lazy { Bootstrapper.serviceDirectory }
    }

    override fun numeraWebApi(): NumeraWebApi {
        ApiClient.prepare()
        return realNumeraApi
    }
}
