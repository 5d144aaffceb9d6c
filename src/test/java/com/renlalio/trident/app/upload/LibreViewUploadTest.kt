/*
 * Runs the upload path end to end under Robolectric. Records are stored through repositories, and
 * an LVDataUploadEvent on the EventBus puts each one in UploadQueueRepository. The state machine
 * then enqueues UDOWorker in a test WorkManager, and the worker posts a batch to TestServer. setUp
 * gives each test a fresh WorkManager, a loaded configuration, a signed-in account and a reset
 * state machine whose delegate records every state reached. Tests then change the network and the
 * server account and poll with await for the queue, recorded states, upload count and stored
 * server status.
 */
package com.renlalio.trident.app.upload

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.gson.JsonObject
import com.renlalio.trident.app.TestServer
import com.renlalio.trident.app.alarms.detection.AlarmEventRecorder
import com.renlalio.trident.app.alarms.detection.AppEventRepository
import com.renlalio.trident.app.alarms.detection.NoteRepository
import com.renlalio.trident.app.alarms.detection.UploadQueueRepository
import com.renlalio.trident.app.core.appConfig.AppConfigJsonResult
import com.renlalio.trident.app.core.appConfig.AppConfigSetup
import com.renlalio.trident.app.database.managers.AlarmType
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.profile.form.LoginForm
import com.renlalio.trident.app.sensor.RealmInitializer.EventType
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.upload.UDOWorker.UDODataUploadFactory
import com.renlalio.trident.app.upload.UDOWorker.UDOWorker
import com.renlalio.trident.app.upload.UDOWorker.UploadData
import com.renlalio.trident.app.upload.libreView.DisableConnectedAppsAndSignOut
import com.renlalio.trident.app.upload.libreView.LVDataUploadEvent
import com.renlalio.trident.app.upload.libreView.LibreViewStateMachine
import com.renlalio.trident.app.upload.libreView.LibreViewStateMachineDelegate
import com.renlalio.trident.app.upload.libreView.LibreViewUploadState
import com.renlalio.trident.app.upload.libreView.NRNetworkAvailableEvent
import com.renlalio.trident.app.upload.libreView.NRNetworkLostEvent
import com.renlalio.trident.app.util.DeviceInfo
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import java.util.Date
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * J73/J74: records the test stores are queued, pass the upload state machine and UDOWorker (run by
 * WorkManager's test support) to the local server; the server's status answer is kept.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class LibreViewUploadTest {
    /**
     * Getters, so each use reads the current shared instance.
     */
    private val server get() = TestServer.server
    private val bus get() = EventBus.getInstance()
    /**
     * A thread-safe list, because the delegate may add states from other threads while the test
     * reads the list.
     */
    private val states = CopyOnWriteArrayList<LibreViewUploadState>()
    private lateinit var context: Context
    private lateinit var workManager: WorkManager
    private lateinit var email: String

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        // SynchronousExecutor runs WorkManager's internal tasks on the calling thread, so
        // enqueueing and state queries see each other's results at once.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        workManager = WorkManager.getInstance(context)
        // UploadData keeps the first WorkManager it was handed; each test has a fresh one.
        UploadData::class.java.getDeclaredField("workManager").apply { isAccessible = true }.set(null, null)
        // Waits for app start-up to finish before configuration and login use its objects.
        runBlocking { Bootstrapper.initJob.join() }
        // The network is reported up before the configuration is loaded and the user logs in.
        setNetwork(true)

        // Evaluated only to fetch TestServer.server before the configuration is loaded.
        server
        val config = runBlocking { AppConfigSetup.loadConfig(context, false) }
        assertTrue("configuration: $config", config is AppConfigJsonResult.Success)
        // A random address per test keeps accounts on the shared server separate; later tests
        // change this entry to mark the account disabled.
        email = "upload-${UUID.randomUUID()}@example.test"
        server.accounts[email] = JsonObject().apply {
            addProperty("AccountId", UUID.randomUUID().toString())
            addProperty("UserName", email)
            addProperty("Email", email)
            addProperty("Password", "Secret-123")
            addProperty("FirstName", "Ann")
            addProperty("LastName", "Lee")
            addProperty("DateOfBirth", "19800101")
            addProperty("Country", "GB")
        }
        // The login flow is collected into a list, and only its last result is checked.
        val login = runBlocking { Bootstrapper.loginHandler.login(LoginForm(email, "Secret-123", false, true)).toList() }
        assertTrue("login: $login", login.last() is com.renlalio.trident.app.account.LibreAccountLoginHandler.LoginResult.SuccessResult)

        val machine = LibreViewManager.libreViewStateMachine
        // Records each final state and forwards it to LibreViewManager, so the normal handling of
        // each transition still runs.
        machine.delegate = object : LibreViewStateMachineDelegate {
            override fun stateMachine(
                machine: LibreViewStateMachine,
                didTransitFromInitialState: LibreViewUploadState,
                toFinalState: LibreViewUploadState
            ) {
                states.add(toFinalState)
                LibreViewManager.stateMachine(machine, didTransitFromInitialState, toFinalState)
            }
        }
        // Reset, then a network-available event, then a 200 ms pause for those transitions to
        // settle; clearing states afterwards leaves each test with only the states its own actions
        // cause.
        machine.resetStateMachine()
        bus.sendEvent(NRNetworkAvailableEvent())
        Thread.sleep(200)
        states.clear()
    }

    @Test
    fun storedReadingNoteAndEventReachTheServerAndLeaveTheQueue() {
        val before = server.uploadCount()
        // A note and an app event go in as two queue records of different event types.
        val note = NoteRepository.updateNote(NotesEntity(timestampUTC = System.currentTimeMillis(), comment = "upload note"))
        val event = AppEventRepository.createAppEvent(1, Date(), "UTC", "params", "data", true, 7)
        bus.sendEvent(LVDataUploadEvent(note.id, EventType.NOTE))
        bus.sendEvent(LVDataUploadEvent(event.id, EventType.SCAN_ERROR))
        await { UploadQueueRepository.allRecords.size.takeIf { it == 2 } }

        assertEquals(WorkInfo.State.SUCCEEDED, runUploadWorker().state)
        // Both records go up in one request, so the server's count rises by exactly one.
        await { server.uploadCount().takeIf { it == before + 1 } }
        // The note's comment must appear in the measurementLog of the uploaded DeviceData.
        val log = server.uploads.last().getAsJsonObject("DeviceData").getAsJsonObject("measurementLog").toString()
        assertTrue(log, log.contains("upload note"))
        await { UploadQueueRepository.allRecords.takeIf { it.isEmpty() } }
        // After the upload the machine returns to Idle, having passed through Uploading on the
        // way.
        await { states.lastOrNull()?.takeIf { it == LibreViewUploadState.Idle } }
        assertTrue(states.toString(), states.contains(LibreViewUploadState.Uploading))
        // The stored server status after a successful upload is 0.
        assertEquals(0, DeviceInfo.PrefsHolder().sharedPrefs.getInt("SERVER_STATUS_KEY", -1))
    }

    @Test
    fun failedUploadKeepsTheQueueAndWaitsToRetry() {
        // Marking the account disabled on the server makes the upload fail.
        server.accounts[email]!!.addProperty("Disabled", true)
        val before = server.uploadCount()
        queueNote("kept note")

        runUploadWorker()
        await { states.lastOrNull()?.takeIf { it == LibreViewUploadState.Retry } }
        assertEquals(before, server.uploadCount())
        assertEquals(1, UploadQueueRepository.allRecords.size)
        // The record stays queued and nothing reaches the server; the kept server status becomes
        // 20.
        await { DeviceInfo.PrefsHolder().sharedPrefs.getInt("SERVER_STATUS_KEY", -1).takeIf { it == 20 } }
    }

    @Test
    fun disabledAccountForTenDaysSignsOut() {
        val signOuts = CopyOnWriteArrayList<Any>()
        bus.registerEvent("LibreViewUploadTest", DisableConnectedAppsAndSignOut::class.java, false) { signOuts.add(it) }
        server.accounts[email]!!.addProperty("Disabled", true)
        // Backdates STATUS_TWENTY_PREF by eleven days; commit writes it synchronously, before the
        // worker can read it.
        DeviceInfo.PrefsHolder().sharedPrefs.edit()
            .putLong("STATUS_TWENTY_PREF", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(11)).commit()
        queueNote("note of a disabled account")

        runUploadWorker()
        // Passes once a DisableConnectedAppsAndSignOut event is delivered; unregistering by the
        // tag stops later tests from receiving it.
        await { signOuts.firstOrNull() }
        bus.unRegisterReceiver("LibreViewUploadTest")
    }

    @Test
    fun noUploadWithoutNetworkAndThePendingUploadGoesWhenItReturns() {
        val before = server.uploadCount()
        // The loss is reported both through the shadow connectivity and through a bus event.
        setNetwork(false)
        bus.sendEvent(NRNetworkLostEvent())
        queueNote("offline note")
        // Without network the machine stops at Pending; 300 ms later no UDOWorker work may exist
        // and nothing may have been uploaded.
        await { states.lastOrNull()?.takeIf { it == LibreViewUploadState.Pending } }
        Thread.sleep(300)
        assertTrue(workManager.getWorkInfosByTag(UDOWorker::class.java.name).get().isEmpty())
        assertEquals(before, server.uploadCount())

        setNetwork(true)
        // Restoring the network lets the pending upload be enqueued and run.
        bus.sendEvent(NRNetworkAvailableEvent())
        assertEquals(WorkInfo.State.SUCCEEDED, runUploadWorker().state)
        await { server.uploadCount().takeIf { it == before + 1 } }
        assertTrue(server.uploads.last().toString().contains("offline note"))
        await { UploadQueueRepository.allRecords.takeIf { it.isEmpty() } }
    }

    /** An alarm detail and an alarm state change queued together are both in the upload batch. */
    @Test
    fun queuedAlarmDetailAndAlarmStateChangeAreBothInTheBatch() {
        // Two alarm details, one of type ALARM_LOW and one of type ALARM_HIGH with different
        // flags, queued under ALARM_DETAIL and ALARM_STATE_CHANGED.
        val detail = AlarmEventRecorder.createAlarmDetail(10, -1, Date(), AlarmType.ALARM_LOW.rawValue,
            false, false, false, true, false, false, false, 0, 0, 0)
        val change = AlarmEventRecorder.createAlarmDetail(11, -1, Date(), AlarmType.ALARM_HIGH.rawValue,
            true, false, false, false, false, false, false, 0, 0, 0)
        bus.sendEvent(LVDataUploadEvent(detail.id, EventType.ALARM_DETAIL))
        bus.sendEvent(LVDataUploadEvent(change.id, EventType.ALARM_STATE_CHANGED))
        await { UploadQueueRepository.allRecords.size.takeIf { it == 2 } }

        // Builds the batch directly instead of running the worker; second holds the upload data
        // and must not be null.
        val batch = UDODataUploadFactory.createUDODataUpload(context).second!!
        assertEquals(setOf(detail.id, change.id), batch.getAlarmDetails().map { it.id }.toSet())
    }

    /**
     * Stores a note, queues it and waits until the queue holds any record, so a caller that needs
     * exactly one record must start with an empty queue.
     */
    private fun queueNote(comment: String) {
        val note = NoteRepository.updateNote(NotesEntity(timestampUTC = System.currentTimeMillis(), comment = comment))
        bus.sendEvent(LVDataUploadEvent(note.id, EventType.NOTE))
        await { UploadQueueRepository.allRecords.firstOrNull() }
    }

    /**
     * Sets the shadow ConnectivityManager's active network: a connected Wi-Fi NetworkInfo with
     * internet capability when on, and no active network when off.
     */
    private fun setNetwork(on: Boolean) {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        val info = ShadowNetworkInfo.newInstance(
            if (on) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true,
            if (on) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
        )
        shadowOf(manager).setActiveNetworkInfo(if (on) info else null)
        if (on) {
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
        }
    }

    /** Waits for the upload work the state machine enqueued, meets its network constraint and waits for it to end. */
    private fun runUploadWorker(): WorkInfo {
        // Only work still ENQUEUED is taken, so a finished run left from earlier in the test does
        // not match.
        val id = await {
            workManager.getWorkInfosByTag(UDOWorker::class.java.name).get()
                .firstOrNull { it.state == WorkInfo.State.ENQUEUED }?.id
        }
        // setAllConstraintsMet is the test driver's way to release work held back by its
        // constraints.
        WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(id)
        // isFinished covers succeeded, failed and cancelled, so the caller checks which state it
        // got.
        return await { workManager.getWorkInfoById(id).get()?.takeIf { it.state.isFinished } }
    }

    /**
     * Polls every 20 ms for up to 15 seconds, idling the main looper first on each round, and
     * returns the first non-null value. Callers use takeIf to turn a condition into null until it
     * holds. On timeout it throws an AssertionError listing the recorded states.
     */
    private fun <T> await(get: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            get()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out; states $states")
    }
}
