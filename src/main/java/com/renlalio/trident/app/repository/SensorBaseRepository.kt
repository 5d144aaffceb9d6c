/*
 * Turns events published on a shared event bus into Kotlin flows that UI collectors can subscribe
 * to, with a few passthrough lookups on SensorRepository. Each public builder opens a callbackFlow
 * and registers a bus callback for one event class under the caller's receiverId. A private emit
 * helper then filters or maps each event and pushes it into the channel with trySend. Last,
 * finalizeFlow suspends until the collector stops, so registration must come before it. The flows
 * run on the inherited dispatcher, and eventBus is shared by every flow.
 */
package com.renlalio.trident.app.repository

import com.renlalio.trident.app.alarms.detection.SensorRepository
import com.renlalio.trident.app.core.AppCoreEvents.ACApplicationStateChangeEvent
import com.renlalio.trident.app.core.AppCoreEvents.ACCurrentReadingChangeEvent
import com.renlalio.trident.app.core.AppCoreEvents.ACEvent
import com.renlalio.trident.app.core.AppCoreEvents.ACPhoneStateChangeEvent
import com.renlalio.trident.app.core.AppCoreEvents.ACSensorStateChangeEvent
import com.renlalio.trident.app.core.state.application.ApplicationStatus
import com.renlalio.trident.app.events.SensorLifeCountEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMNoMeasurementEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWarmingUpEvent
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn

object SensorBaseRepository : BaseRepository() {

    private val tag = javaClass.name



    /**
     * Custom getter, so every read queries SensorRepository again instead of caching the first
     * result.
     */
    val activeSensor get() = SensorRepository.findActiveSensor()

    /**
     * Forwards every AMEvent without filtering. flowOn moves the registration and the emit
     * callbacks onto the inherited dispatcher, while collection stays in the caller's context.
     */
    fun getAlarmServiceEventsAsFlow(receiverId: String): Flow<Any> = callbackFlow<Any> {
        val subscription = eventBus.registerEvent(receiverId, AMEvent::class.java, false) {event -> emitAlarmEvent(this, event) }


        finalizeFlow(this, receiverId, subscription)
    }.flowOn(dispatcher)

    /**
     * Subscribes to all ACEvents, but the helper forwards only current-reading, phone-state and
     * sensor-state changes. Any other subtype is dropped.
     */
    fun getBannerAndGraphEventsAsFlow(receiverId: String): Flow<Any> = callbackFlow<Any> {
        val subscription = eventBus.registerEvent(receiverId, ACEvent::class.java, false) {event -> emitBannerAndGraphEvent(this, event) }


      finalizeFlow(this, receiverId, subscription)

    }.flowOn(dispatcher)

    /**
     * emitHistoricalRecordsEvent rechecks the type, so an event that is not a SensorLifeCountEvent
     * never reaches the collector.
     */
    fun getDBHistoricalRecordsAvailableEventAsFlow(receiverId: String): Flow<Any> = callbackFlow<Any> {
        val subscription = eventBus.registerEvent(receiverId, SensorLifeCountEvent::class.java, false) { event -> emitHistoricalRecordsEvent(this, event) }


        finalizeFlow(this, receiverId, subscription)
    }.flowOn(dispatcher)

    /**
     * Returns SensorRepository's warmup-in-progress flag as it stands.
     */
    fun isSensorActive() = SensorRepository.isWarmupInProgress()

    /**
     * Shares the AMEvent subscription class with getAlarmServiceEventsAsFlow, but only
     * AMNoMeasurementEvent instances get through.
     */
    fun getSensorSignalLossEventAsFlow(receiverId: String): Flow<Any> = callbackFlow<Any> {
        val subscription = eventBus.registerEvent(receiverId, AMEvent::class.java, false) { event -> emitSignalLossEvent(this, event) }


        finalizeFlow(this, receiverId, subscription)
    }.flowOn(dispatcher)

    /**
     * The output mixes ACSensorStateChangeEvent objects with bare ApplicationStatus values, so
     * collectors must check the element type.
     */
    fun getSensorStateEventsAsFlow(receiverId: String): Flow<Any> = callbackFlow<Any> {
        tag.logI()
        val subscription = eventBus.registerEvent(receiverId, ACEvent::class.java, false) { event -> emitSensorStateEvent(receiverId, this, event)  }

        finalizeFlow(this, receiverId, subscription)
    }.flowOn(dispatcher)


    fun getWarmupCountDownAsFlow(receiverId: String): Flow<Any> = callbackFlow<Any> {
        val subscription = eventBus.registerEvent(receiverId, AMSensorWarmingUpEvent::class.java, false) { event -> emitWarmupCountDownEvent(this, event) }


        finalizeFlow(this, receiverId, subscription)
    }.flowOn(dispatcher)

    // ---------- Private helper emit functions ---------- //
    // Suspends until the flow is closed. On close it disposes this flow's own subscription (other
    // flows may be registered under the same receiver id and event class) and cancels the
    // producer scope.
    private suspend fun finalizeFlow(scope: ProducerScope<Any>, receiverId: String, subscription: Disposable) {
        // awaitClose keeps the producer suspended; without it callbackFlow would complete straight
        // away and the subscription would leak.
        scope.awaitClose {
            "Closed Flow channel for receiverId $receiverId".logI()
            subscription.dispose()
            scope.cancel()
        }
    }

    /**
     * trySend does not suspend, and its result is ignored here as in every helper below, so an
     * event is silently lost if the channel buffer is full or already closed.
     */
    private fun emitAlarmEvent(scope: ProducerScope<Any>, event: Any) { tag.logD(); "AMEvent $event".logD(); scope.trySend(event) }
    private fun emitBannerAndGraphEvent(scope: ProducerScope<Any>, event: Any) {
        when (event) {
            is ACCurrentReadingChangeEvent -> {
                "ACCurrentReadingChangeEvent lc ${event.lifeCount} currentGlucose ${event.currentGlucose} readingTimeUTC ${event.readingTimeUTC} ${event.readingTimeUTC.time}".logD()
                scope.trySend(event)
            }
            is ACPhoneStateChangeEvent     -> {
                "ACPhoneStateChangeEvent $event".logD()
                scope.trySend(event)
            }
            is ACSensorStateChangeEvent    -> {
                "ACSensorStateChangeEvent $event".logD()
                scope.trySend(event)
            }
        }
    }
    private fun emitHistoricalRecordsEvent(scope: ProducerScope<Any>, event: Any) {
        if (event is SensorLifeCountEvent) {
            "DBHistoricalRecordsAvailableEvent initialLifeCount ${event.initialLifeCount} totalReadings ${event.totalReadings}".logD()
            scope.trySend(event)
        }
    }
private fun emitSignalLossEvent(scope: ProducerScope<Any>, event: Any){
    when(event){
        is AMNoMeasurementEvent -> {
            tag.logD()
            scope.trySend(event)
        }
    }
}

    private fun emitSensorStateEvent(receiverId: String, scope: ProducerScope<Any>, event: Any) {
        if(event is ACSensorStateChangeEvent){
        "getSensorStateEventsAsFlow $receiverId ACSensorStateChangeEvent $event".logI()
            scope.trySend(event)
    } else if(event is ACApplicationStateChangeEvent) {
        tag.logD()
            "getSensorStateEventsAsFlow ACApplicationStateChangeEvent $event".logD()
        // For example, APPSTATEPATCHWARMUP is sent as the enum value itself, APPSTATELOGGEDOUT
        // sends nothing, and a null status is only logged.
        when (event.applicationStatus) {
            ApplicationStatus.APPSTATEPATCHPAIRED -> scope.trySend(ApplicationStatus.APPSTATEPATCHPAIRED)
            ApplicationStatus.APPSTATEPATCHENDED -> scope.trySend(ApplicationStatus.APPSTATEPATCHENDED)
            ApplicationStatus.APPSTATEPATCHERROR -> scope.trySend(ApplicationStatus.APPSTATEPATCHERROR)
            ApplicationStatus.APPSTATEFIRSTINIT -> scope.trySend(ApplicationStatus.APPSTATEFIRSTINIT)
            ApplicationStatus.APPSTATELOGGEDIN -> scope.trySend(ApplicationStatus.APPSTATELOGGEDIN)
            ApplicationStatus.APPSTATENOPATCH -> scope.trySend(ApplicationStatus.APPSTATENOPATCH)
            ApplicationStatus.APPSTATEPATCHWARMUP -> scope.trySend(ApplicationStatus.APPSTATEPATCHWARMUP)
            ApplicationStatus.APPSTATELOGGEDOUT -> Unit
            null -> tag.logD()
        }



    }




    }


    private fun emitWarmupCountDownEvent(scope: ProducerScope<Any>, event: Any) {
        tag.logD()
        // Relies on the AMSensorWarmingUpEvent class given at registration; any other type
        // reaching here would throw ClassCastException inside the bus callback.
        val warmupCountDownEvent = event as AMSensorWarmingUpEvent
        "AMSensorWarmingUpEvent remainingMinutes ${warmupCountDownEvent.remainingMinutes}".logD()
        scope.trySend(event)
    }

}
