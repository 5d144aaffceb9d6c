/*
 * Collects dbListener changes; when the guard holds, waits for an alarm availability check, clears
 * the last glucose reading event, then publishes the change as a ConsumableEvent.
 */
package com.renlalio.trident.app.core.alarms

import com.renlalio.trident.app.core.alarms.model.PostNotificationRule
import com.renlalio.trident.app.ui.common.ConsumableEvent
import kotlinx.coroutines.runBlocking

suspend fun TridentMainViewModel.collectDbChanges() {
  dbListener.flow().collect {
    if (_sensorTerminatedLiveData.g()) {
      val alarmPermissionJob = checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck)
      // Blocks until the alarm availability check has finished.
      runBlocking {
        alarmPermissionJob.join()
      }
      // Runs only after the availability check job has completed.
      alarmPermissionHandler.setLastGlucoseReadingEvent(null)
      _sensorTerminatedLiveData.m(ConsumableEvent(it))
    }
  }
}
