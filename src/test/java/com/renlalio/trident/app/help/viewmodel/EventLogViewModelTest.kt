/*
 * Tests the event-log view model in two flows. One stores app events in the repository with set
 * times, loads the log and checks their order. The other queues the troubleshooting upload and
 * checks the job. The store helper fixes the time zone and the remaining fields, so only type,
 * time, data and the display flag vary. The upload test looks up the pending job by id in the
 * platform JobScheduler and checks which service class it names.
 */
package com.renlalio.trident.app.help.viewmodel

import com.renlalio.trident.app.alarms.ErrorType
import com.renlalio.trident.app.alarms.detection.AppEventRepository
import android.app.job.JobScheduler
import android.content.Context
import com.renlalio.trident.app.help.CaseCredentials
import com.renlalio.trident.app.services.sendTroubleshootingDataService.SendTroubleshootingDataService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class EventLogViewModelTest {
    private val viewModel = EventLogViewModel(RuntimeEnvironment.getApplication())

    private fun store(type: ErrorType, at: Long, data: String, display: Boolean = true) =
        AppEventRepository.createAppEvent(type.rawValue, Date(at), "UTC", "p", data, display, 17)

    /** J65: the event log lists the shown app events, newest first. */
    @Test
    fun listsStoredEventsNewestFirst() {
        // Stored out of time order, so the result order must come from the times and not from
        // insertion.
        store(ErrorType.AppException, 1_000, "oldest")
        store(ErrorType.SensorException, 3_000, "newest")
        store(ErrorType.OneStepUploadFailure, 2_000, "middle")
        // The newest time of all, but display is false, so it must not appear.
        store(ErrorType.AppException, 4_000, "hidden", display = false)

        viewModel.initializeEventLog()
        viewModel.loadEventLog()

        // The state is read right after loading, with no waiting; the cast fails if it is not
        // Loaded.
        val state = viewModel.uiState.value as EventLogViewModel.EventLogUiState.Loaded
        assertEquals(listOf("newest", "middle", "oldest"), state.logEvents.map { it.eventData })
    }

    /** J66's entry: Send hands the case credentials to the troubleshooting service's job and returns to the log. */
    @Test
    fun sendQueuesTheTroubleshootingJobAndReturnsToTheLog() {
        val app = RuntimeEnvironment.getApplication()
        viewModel.uploadEventLog(CaseCredentials("12345678", "AB12CD34"))

        // Send switches the state at once to navigating back to the log.
        assertEquals(EventLogViewModel.TroubleshootingDataUiState.NavigateToEventLog, viewModel.uiState.value)
        // Looks up pending job 1004; !! fails the test if no job with that id is queued.
        val job = (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).getPendingJob(1004)!!
        assertEquals(SendTroubleshootingDataService::class.java.name, job.service.className)
    }
}
