package com.renlalio.trident.app.help.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.renlalio.trident.app.alarms.ErrorType
import com.renlalio.trident.app.alarms.detection.AppEventRepository
import com.renlalio.trident.app.entities.EventLogEntry
import com.renlalio.trident.app.help.CaseCredentials
import com.renlalio.trident.app.services.sendTroubleshootingDataService.SendTroubleshootingDataService
import java.util.Date
import java.util.TimeZone

/**
 * Shared by the help graph's event log, troubleshooting opt-in and send screens: lists the stored
 * app events and hands the case credentials to SendTroubleshootingDataService.
 */
class EventLogViewModel(application: Application) : AndroidViewModel(application) {

    sealed class EventLogUiState {
        class Loaded(val logEvents: List<EventLogEntry>) : EventLogUiState()
        class UploadResponse(val response: String) : EventLogUiState()
        object TroubleshootingNavigation : EventLogUiState()
    }

    sealed class TroubleshootingOptInUiState {
        object Loaded : TroubleshootingOptInUiState()
        object ShowPrivacyNoticeState : TroubleshootingOptInUiState()
        object NavigateToTroubleshootingDataState : TroubleshootingOptInUiState()
    }

    sealed class TroubleshootingDataUiState {
        object Loaded : TroubleshootingDataUiState()
        class ErrorState(private val message: String) : TroubleshootingDataUiState() {
            fun errorMessage() = message
        }
        object NavigateBack : TroubleshootingDataUiState()
        object NavigateToEventLog : TroubleshootingDataUiState()
        class UploadResponse(private val response: String) : TroubleshootingDataUiState() {
            fun message() = response
        }
    }

    /**
     * One state for the three screens. Each screen observes with its own state type and is given
     * only the states of that type.
     */
    class UiState : MutableLiveData<Any>() {
        @JvmName("observeEventLog")
        fun observe(owner: LifecycleOwner, observer: Observer<EventLogUiState>) =
            super.observe(owner, Observer<Any> { if (it is EventLogUiState) observer.onChanged(it) })

        @JvmName("observeTroubleshootingOptIn")
        fun observe(owner: LifecycleOwner, observer: Observer<TroubleshootingOptInUiState>) =
            super.observe(owner, Observer<Any> { if (it is TroubleshootingOptInUiState) observer.onChanged(it) })

        @JvmName("observeTroubleshootingData")
        fun observe(owner: LifecycleOwner, observer: Observer<TroubleshootingDataUiState>) =
            super.observe(owner, Observer<Any> { if (it is TroubleshootingDataUiState) observer.onChanged(it) })
    }

    val uiState = UiState()

    /**
     * The stored events, newest first, as read by initializeEventLog.
     */
    var logEvents: List<EventLogEntry> = emptyList()
        private set

    /**
     * Set once the send screen is open, so that the service's upload result goes to it.
     */
    private var uploadResultSubscribed = false

    fun initializeEventLog() {
        logEvents = AppEventRepository.getAllEventLogEntries()
    }

    fun loadEventLog() {
        uiState.value = EventLogUiState.Loaded(logEvents)
    }

    fun onTroubleshootingDataClicked() {
        uiState.value = EventLogUiState.TroubleshootingNavigation
    }

    fun load() {
        uiState.value = TroubleshootingOptInUiState.Loaded
    }

    fun accept() {
        uiState.value = TroubleshootingOptInUiState.NavigateToTroubleshootingDataState
    }

    fun showPrivacyNotice() {
        uiState.value = TroubleshootingOptInUiState.ShowPrivacyNoticeState
    }

    /**
     * A case number is 8 digits and an access code 8 letters or digits.
     */
    fun areCredentialsValid(caseNumber: String, accessCode: String): Boolean =
        caseNumber.length == CREDENTIAL_LENGTH && caseNumber.all { it.isDigit() } &&
            accessCode.length == CREDENTIAL_LENGTH && accessCode.all { it.isLetterOrDigit() }

    fun setErrorMessage(errorMessage: String) {
        uiState.value = TroubleshootingDataUiState.ErrorState(errorMessage)
    }

    fun subscribeToUploadResult() {
        uploadResultSubscribed = true
        uiState.value = TroubleshootingDataUiState.Loaded
    }

    /**
     * Starts the upload in SendTroubleshootingDataService and returns to the event log.
     */
    fun uploadEventLog(credentials: CaseCredentials) {
        SendTroubleshootingDataService.uploadData(
            getApplication(),
            credentials.caseNumber,
            credentials.accessCode,
            this
        )
        uiState.value = TroubleshootingDataUiState.NavigateToEventLog
    }

    /**
     * Called by the service from its worker thread: stores the message as an app event that the
     * event log shows, and posts it as the upload response.
     */
    fun addEventLog(message: String) {
        AppEventRepository.createAppEvent(
            ErrorType.OneStepUploadFailure.rawValue,
            Date(),
            TimeZone.getDefault().id,
            "OneStep",
            message,
            true,
            ErrorType.OneStepUploadFailure.rawValue
        )
        uiState.postValue(
            if (uploadResultSubscribed) TroubleshootingDataUiState.UploadResponse(message)
            else EventLogUiState.UploadResponse(message)
        )
    }

    companion object {
        private const val CREDENTIAL_LENGTH = 8
    }
}
