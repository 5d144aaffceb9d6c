/*
 * Stores the Libre 3 control flow as a JSON document keyed by flow id, and getFlowDefinition hands
 * it back by id. The JSON names a starting activity, an error-handling activity and a list of
 * activities. Each activity has eventFlows that map an event name either to the next activity or
 * to the marker _FlowContinue. Nothing here parses or runs the JSON: callers get the raw string,
 * or null when the id is unknown.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3

/// [ControlFlow]s for the Libre 3 app
///
object Libre3AppFlows {
  
  /**
   * Key of the only entry in controlFlows, so it is the one id for which getFlowDefinition returns
   * a definition.
   */
  const val LIBRE3_APP_FLOW = "Libre3_Sensor_1"
  /**
   * Not a key in controlFlows, so passing it to getFlowDefinition returns null.
   */
  const val LIBRE3_TEST_FLOW = "Libre3TestFlow_1"

  /**
   * Read-only map from flow id to a single-line raw JSON string, so any edit must keep the JSON
   * valid and every quote intact. Traced from initialActivity: libre3ActivityConnect moves on
   * MSLibre3SecuredConnectedEvent to security notifications, then
   * libre3ActivityCheckAuthentication chooses between two paths. One is the certificate and
   * ephemeral exchange ending in MSLibre3ECDHCompleteEvent, and the other jumps straight to
   * libre3ActivityStartAuthorization. The challenge steps end in
   * libre3ActivityFinalizeAuthorization, which goes to libre3ActivityGetRealtimeReadings on
   * MSLibre3NotificationEnabledEvent. A plain MSLibre3ConnectedEvent skips the security steps
   * through libre3ActivityEnableNotification. Several activities send MSLibre3RetryConnectEvent
   * back to libre3ActivityConnect.
   */
  private val controlFlows = mapOf(
    LIBRE3_APP_FLOW to
      """{"flowControllerVersion":"1.0","controllerType":"Libre3Sensor","initialActivity":"libre3ActivityConnect","errorHandler":"libre3ActivityError","activities":[{"activity":"libre3ActivityScanSensor","eventFlows":[{"MSLibre3DeviceFoundEvent":"libre3ActivityConnect"},{"MSLibre3ScanError":"_FlowContinue"}]},{"activity":"libre3ActivityConnect","eventFlows":[{"MSLibre3SecuredConnectedEvent":"libre3ActivityEnableSecurityNotifications"},{"MSLibre3ConnectedEvent":"libre3ActivityEnableNotification"}]},{"activity":"libre3ActivityEnableSecurityNotifications","eventFlows":[{"MSLibre3SecurityNotificationsEnabledEvent":"libre3ActivityCheckAuthentication"},{"MSLibre3RealtimeReadingEvent":"_FlowContinue"},{"MSLibre3RetryConnectEvent":"libre3ActivityConnect"}]},{"activity":"libre3ActivityEnableNotification","eventFlows":[{"MSLibre3NotificationEnabledEvent":"libre3ActivityGetRealtimeReadings"},{"MSLibre3RealtimeReadingEvent":"_FlowContinue"},{"MSLibre3RetryConnectEvent":"libre3ActivityConnect"}]},{"activity":"libre3ActivityCheckAuthentication","eventFlows":[{"MSLibre3AuthenticationRequiredEvent":"libre3ActivityStartAuthentication"},{"MSLibre3AuthorizationRequiredEvent":"libre3ActivityStartAuthorization"}]},{"activity":"libre3ActivityStartAuthentication","eventFlows":[{"MSLibre3CommandSentEvent":"libre3ActivityLoadCertificate"}]},{"activity":"libre3ActivityLoadCertificate","eventFlows":[{"MSLibre3CommandSentEvent":"libre3ActivitySendCertificate"}]},{"activity":"libre3ActivitySendCertificate","eventFlows":[{"MSLibre3CertificateSentEvent":"libre3ActivitySendCertificateLoadDone"}]},{"activity":"libre3ActivitySendCertificateLoadDone","eventFlows":[{"MSLibre3CommandSentEvent":"libre3ActivityWaitCertificateAcceptance"}]},{"activity":"libre3ActivityWaitCertificateAcceptance","eventFlows":[{"MSLibre3CertificateAcceptedEvent":"libre3ActivityGetCertificate"}]},{"activity":"libre3ActivityGetCertificate","eventFlows":[{"MSLibre3CommandSentEvent":"libre3ActivityWaitCertificateReady"}]},{"activity":"libre3ActivityWaitCertificateReady","eventFlows":[{"MSLibre3CertificateReadyEvent":"libre3ActivityReadCertificate"}]},{"activity":"libre3ActivityReadCertificate","eventFlows":[{"MSLibre3CertificateReadEvent":"libre3ActivityValidateCertificate"}]},{"activity":"libre3ActivityValidateCertificate","eventFlows":[{"MSLibre3CommandSentEvent":"libre3ActivitySendEphemeral"}]},{"activity":"libre3ActivitySendEphemeral","eventFlows":[{"MSLibre3CertificateSentEvent":"libre3ActivitySendEphemeralDone"}]},{"activity":"libre3ActivitySendEphemeralDone","eventFlows":[{"MSLibre3CommandSentEvent":"libre3ActivityPatchEphemeralWait"}]},{"activity":"libre3ActivityPatchEphemeralWait","eventFlows":[{"MSLibre3EphemeralReadyEvent":"libre3ActivityReadPatchEphemeral"}]},{"activity":"libre3ActivityReadPatchEphemeral","eventFlows":[{"MSLibre3CertificateReadEvent":"libre3ActivityFinalizeAuthentication"}]},{"activity":"libre3ActivityFinalizeAuthentication","eventFlows":[{"MSLibre3ECDHCompleteEvent":"libre3ActivityStartAuthorization"}]},{"activity":"libre3ActivityStartAuthorization","eventFlows":[{"MSLibre3CommandSentEvent":"libre3ActivityWaitChallengeLoad"}]},{"activity":"libre3ActivityWaitChallengeLoad","eventFlows":[{"MSLibre3ChallengeLoadDoneEvent":"libre3ActivityReadR1"}]},{"activity":"libre3ActivityReadR1","eventFlows":[{"MSLibre3ChallengeDataReadEvent":"libre3ActivitySendChallengeResponse"}]},{"activity":"libre3ActivitySendChallengeResponse","eventFlows":[{"MSLibre3ChallengeDataSentEvent":"libre3ActivitySendChallengeLoadDone"}]},{"activity":"libre3ActivitySendChallengeLoadDone","eventFlows":[{"MSLibre3CommandSentEvent":"libre3ActivityWaitPatchChallengeLoadDone"}]},{"activity":"libre3ActivityWaitPatchChallengeLoadDone","eventFlows":[{"MSLibre3ChallengeLoadDoneEvent":"libre3ActivityReadPatchChallengeResponse"}]},{"activity":"libre3ActivityReadPatchChallengeResponse","eventFlows":[{"MSLibre3ChallengeDataReadEvent":"libre3ActivityFinalizeAuthorization"}]},{"activity":"libre3ActivityFinalizeAuthorization","eventFlows":[{"MSLibre3RealtimeReadingEvent":"_FlowContinue"},{"MSLibre3NotificationEnabledEvent":"libre3ActivityGetRealtimeReadings"}]},{"activity":"libre3ActivityGetRealtimeReadings","eventFlows":[{"MSLibre3RealtimeReadingEvent":"_FlowContinue"},{"MSLibre3HistoricalReadingEvent":"_FlowContinue"},{"MSLibre3HistoricalReadingEndEvent":"_FlowContinue"},{"MSLibre3FastDataEvent":"_FlowContinue"},{"MSLibre3RetryConnectEvent":"libre3ActivityConnect"}]},{"activity":"libre3ActivityError","eventFlows":[{"MSLibre3RetryConnectEvent":"libre3ActivityConnect"},{"MSLibre3SecurityErrorEvent":"libre3ActivityDisconnect"}]},{"activity":"libre3ActivityDisconnect","eventFlows":[{"MSLibre3RetryConnectEvent":"libre3ActivityConnect"}]},{"activity":"libre3ActivityCloseDevice","eventFlows":[{"MSLibre3RetryConnectEvent":"libre3ActivityConnect"}]},{"activity":"libre3ActivityGetEventLog","eventFlows":[{"MSLibre3HistoricalReadingEvent":"_FlowContinue"},{"MSLibre3RealtimeReadingEvent":"_FlowContinue"},{"MSLibre3FactoryDataEvent":"_FlowContinue"},{"MSLibre3HistoricalReadingEvent":"_FlowContinue"},{"MSLibre3HistoricalReadingEndEvent":"_FlowContinue"},{"MSLibre3EventLogEvent":"_FlowContinue"},{"MSLibre3FastDataEvent":"_FlowContinue"},{"MSLibre3EventLogEndEvent":"libre3ActivityGetRealtimeReadings"}]}]}""")
  
  
  @JvmStatic
  fun getFlowDefinition(flowId: String): String? {
    // Plain map lookup: the id must match a key exactly, with no trimming or case folding, and a
    // miss yields null rather than an exception.
    return controlFlows[flowId]
  }
}
