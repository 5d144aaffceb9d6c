/*
 * Acts as one process-wide object that both serves and reacts to a LibreViewStateMachine. As
 * datasource it reports how many queued records remain, and as delegate it starts an upload
 * whenever the machine enters Uploading. An upload attempt refreshes the record id limit. It then
 * hands the work to UploadData when connected, or posts a network-unreachable failure event. The
 * worker's outcome returns through handleWorkerResponse, which purges sent records and posts
 * success or failure on the shared event bus, where network changes also arrive once setupContext
 * has run.
 */
package com.renlalio.trident.app.upload

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

import api.ResultCode
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.alarms.detection.DataPurger
import com.renlalio.trident.app.alarms.detection.UploadQueueRepository
import com.renlalio.trident.app.alarms.upload.UploadRecords
import com.renlalio.trident.app.entities.UploadQueueRecordEntity
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.network.ConnectivityChecker
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.upload.libreView.LVUploadFailedEvent
import com.renlalio.trident.app.upload.libreView.LVUploadSuccessEvent
import com.renlalio.trident.app.upload.libreView.LibreViewStateMachine
import com.renlalio.trident.app.upload.libreView.LibreViewStateMachineDatasource
import com.renlalio.trident.app.upload.libreView.LibreViewStateMachineDelegate
import com.renlalio.trident.app.upload.libreView.LibreViewUploadState
import com.renlalio.trident.app.upload.libreView.NRNetworkAvailableEvent
import com.renlalio.trident.app.upload.libreView.NRNetworkLostEvent
import com.renlalio.trident.app.upload.UDOWorker.UploadData
import com.renlalio.trident.app.util.NotificationUtils

object LibreViewManager  : LibreViewStateMachineDatasource,LibreViewStateMachineDelegate {
    var counter: Int = 0
    const val scheduledDelay: Long = 5000L
    private val TAG = LibreViewManager::class.java.name
    private val eventBus = EventBus.getInstance()

    // State Machine
    var libreViewStateMachine: LibreViewStateMachine = LibreViewStateMachine()

    var lastUploadEnqueueTime = System.currentTimeMillis()

    /**
     * Runs on first access to the object, so both delegate and datasource are in place before
     * initialize() runs.
     */
    init {
        libreViewStateMachine.delegate = this
        libreViewStateMachine.datasource = this
        libreViewStateMachine.initialize()
    }

    private fun registerNetworkStateInfo(context: Context) {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Each setupContext call registers a further callback, and none is unregistered here. Both
        // onLost and onUnavailable map to the same lost event.
        connectivityManager.registerDefaultNetworkCallback(object :
            ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                eventBus.sendEvent(NRNetworkAvailableEvent())
            }

            override fun onLost(network: Network) {
                eventBus.sendEvent(NRNetworkLostEvent())
            }

            override fun onUnavailable() {
                eventBus.sendEvent(NRNetworkLostEvent())
            }
        })
    }

    fun enqueueUploadRequest() {
        // Runs on every attempt, offline ones included.
        updateUploadRecordsLimit()
        if (ConnectivityChecker.isConnected(TridentMainApplication.getInstance())) {
            UploadData.uploadUDOData(TridentMainApplication.getInstance())
        } else {
            // Without a connection no upload starts; the code is passed through its raw value to
            // build the failure event.
            eventBus.sendEvent(
                LVUploadFailedEvent(
                    ResultCode.fromRawValue(
                        ResultCode.networkUnreachable.rawValue
                    )
                )
            )
        }
    }

    fun handleWorkerResponse(
        success: Boolean,
        uploadRecords: UploadRecords?,
        resultCode: Int
    ) {
        if (success) {
            // Records are purged only on success with non-null uploadRecords; a null still posts
            // the success event.
            uploadRecords?.let { uploadRecords ->
                try {
                    DataPurger.purgeSyncedRecords(uploadRecords)
                    // purgeSyncedRecords runs regardless, but queue deletion is skipped for an
                    // empty record list.
                    if (uploadRecords.payload.records.isNotEmpty()) {
                        UploadQueueRepository.deleteRecords(uploadRecords.payload.records)
                    }
                } catch (e: Exception) {
                    // Any purge or delete error is logged and swallowed, so the success event
                    // below is still sent.
                    Logger.error(TAG, "Error purging the records from the Database ")
                }
            }
            eventBus.sendEvent(LVUploadSuccessEvent())
        } else {
            // The worker's raw int code is mapped back to a ResultCode for the event.
            eventBus.sendEvent(
                LVUploadFailedEvent(
                    ResultCode.fromRawValue(
                        resultCode
                    )
                )
            )
        }
    }

    override fun numberOfRemainingUploads(stateMachine: LibreViewStateMachine): Int {
        val array = UploadQueueRepository.allRecords
        // Accountless mode reports zero even with queued records. A null or empty queue also gives
        // zero, otherwise the queue size, e.g. 7 records give 7.
        if (AccountManager.isAccountlessMode()) {
            return 0
        }
        if (array == null || array.isEmpty()) {
            return 0
        }
        return array.size
    }

    fun setupContext(context: Context) {
        registerNetworkStateInfo(context)
    }

    override fun stateMachine(
        machine: LibreViewStateMachine,
        didTransitFromInitialState: LibreViewUploadState, toFinalState: LibreViewUploadState
    ) {

        // Only entry into Uploading triggers work; every other transition is ignored here.
        if (toFinalState == LibreViewUploadState.Uploading) {
            enqueueUploadRequest()
        }
    }

    /**
     * While isAlarmsUnavailableDnd is false, idLimit is kept at Int.MAX_VALUE. Once it turns true
     * and the limit is still unbounded, the limit is pinned to the id of firstRecord, or to 0 when
     * that is null. A pinned limit is left alone until the condition clears, e.g. id 42 stays the
     * limit for every later call under that condition.
     */
    fun updateUploadRecordsLimit() {
        if (!NotificationUtils.isAlarmsUnavailableDnd()) {
            if (UploadQueueRecordEntity.idLimit != Int.MAX_VALUE) {
                UploadQueueRecordEntity.idLimit = Int.MAX_VALUE
            }
        } else {
            if (UploadQueueRecordEntity.idLimit == Int.MAX_VALUE) {
                val lastRecord = UploadQueueRepository.firstRecord
                UploadQueueRecordEntity.idLimit = lastRecord?.id ?: 0
            }
        }

    }
}
