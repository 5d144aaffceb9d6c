/*
 * A background coroutine worker that waits for app startup and checks connectivity. It then builds
 * an upload payload and its matching records with UDODataUploadFactory and sends the payload
 * through the web API's uploadMeasurements call. The factory's pair is copied into udoData and
 * recordsForUpload before the request, because handleResponse and scheduleRetry later hand
 * recordsForUpload to LibreViewManager. Every response status is also checked for a forced
 * sign-out and passed to ServerStatusRepository.
 */
package com.renlalio.trident.app.upload.UDOWorker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.renlalio.trident.app.alarms.upload.UploadRecords
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.network.ConnectivityChecker
import com.renlalio.trident.app.repository.SensorBaseRepository
import com.renlalio.trident.app.repository.ServerStatusRepository
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.upload.LibreViewManager
import com.renlalio.trident.app.upload.libreView.DisableConnectedAppsAndSignOut
import com.renlalio.trident.app.upload.libreView.UploadFailureReason
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.TimeUtils

/**
 * UDOWorker uses the NumeraAPI to upload the data of this device.
 */

class UDOWorker(private val context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    private val TAG = UDOWorker::class.java.name
    private var valuesUpload: Pair<UDODataUpload?, UploadRecords?> = Pair(null, null)
    /**
     * These copies are taken from valuesUpload once, at construction, so they stay null until
     * doWork reassigns all three fields.
     */
    private var udoData = valuesUpload.first
    private var recordsForUpload = valuesUpload.second

    private fun handleResponse(processingResponse: NumeraWebApi.NumeraResponse<NumeraWebApi.UploadUDOData.Result>) {
        val b = processingResponse.isSuccessful()
        val r = processingResponse.reason
        // Success needs both the successful flag and a null reason. A successful response that
        // still carries a reason is reported as a failure with its status, and no records are
        // passed.
        if (b && r == null) {
            LibreViewManager.handleWorkerResponse(true, recordsForUpload, UploadFailureReason.Unknown.rawValue)
        } else {
            LibreViewManager.handleWorkerResponse(false, null, processingResponse.status)
        }

        // This runs after both the success and the failure branch.
        processForceSignOut(processingResponse.status)

        ServerStatusRepository.onServerStatusChanged(processingResponse.status)
    }

    // Signs out when status 20 is reported, no sensor is active and the last status 20 is at least 10 days old
    private fun processForceSignOut(status: Int) {
        // Status 20 is the only status checked. For example, with no active sensor and a last
        // status 20 nine days ago, nothing happens; at ten days the state machine is reset and a
        // DisableConnectedAppsAndSignOut event is sent.
        if (status == 20) {
            val lastTimeStampOfStatusTwenty = DeviceInfo.getStatusTwentyTimestamp()
            val activeSensor = SensorBaseRepository.activeSensor
            val daysSinceLastStatusTwenty = TimeUtils.daysSince(lastTimeStampOfStatusTwenty)

            if (activeSensor == null && daysSinceLastStatusTwenty >= 10) {
                LibreViewManager.libreViewStateMachine.resetStateMachine()

                EventBus.getInstance().sendEvent(
                    DisableConnectedAppsAndSignOut()
                )
            }
        }
    }

    private fun scheduleRetry() {
        LibreViewManager.libreViewStateMachine.resetStateMachine()
        // Unlike the failure branch of handleResponse, this path passes recordsForUpload along
        // with the failure.
        LibreViewManager.handleWorkerResponse(
            false,
            recordsForUpload,
            UploadFailureReason.Unknown.rawValue
        )
    }

    override suspend fun doWork(): Result {
        // Suspends until startup initialisation has finished, before the account manager and
        // configuration are read.
        Bootstrapper.initJob.join()

        val appContext = context
        val connected = ConnectivityChecker.isConnected(appContext)
        if (!connected) {
            // Without a network the worker returns failure without resetting the state machine or
            // reporting to LibreViewManager.
            return Result.failure()
        }

        // load required data for upload
        val configuration = StartUpNavigator.loadSystemConfiguration()
        // A null configuration gives a null domain and gateway. Missing login info gives a null
        // token. These values go into the parameters unchecked.
        val domain = configuration?.newYuDomain
        val gateway = configuration?.newYuGateway
        val accessToken = Bootstrapper.libreAccountManager.getAccountLoginInfo()?.userToken

        valuesUpload = UDODataUploadFactory.createUDODataUpload(appContext)
        udoData = valuesUpload.first
        recordsForUpload = valuesUpload.second
        // Set up the NUMERA Parameters set
        var p = NumeraWebApi.UploadUDOData.Parameters().also {
            it.domain = domain
            it.gatewayType = gateway
            it.userToken = accessToken
            it.deviceData = udoData
        }

        return try {
            // If the factory returned either half as null, the state machine is reset and no
            // request is made.
            if (udoData == null || recordsForUpload == null) {
                LibreViewManager.libreViewStateMachine.resetStateMachine()
                Result.failure()
            } else {
                // get the headers for the api request:
                val headers: Map<String, String> = NumeraApiUtil.getNumeraApiHeaders()

                // The inner try turns any Throwable from getting the API or uploading into a
                // failed kotlin.Result and prints its stack trace.
                val result = try {
                    val api = ServiceDirectory.INSTANCE.numeraWebApi()
                    kotlin.Result.success(api.uploadMeasurements(headers, p))
                } catch (ex: Throwable) {
                    ex.printStackTrace()
                    kotlin.Result.failure(ex)
                }

                // getOrThrow rethrows the captured Throwable. An Exception, like one thrown inside
                // handleResponse, reaches the outer catch. An Error is not caught there and leaves
                // doWork.
                handleResponse(result.getOrThrow())
                Result.success()
            }
        } catch (ex: Exception) {
            // The state machine is reset and the failure is reported with the records, yet the
            // worker itself still returns Result.failure.
            scheduleRetry()
            Result.failure()
        }
    }
}
