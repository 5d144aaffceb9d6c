/*
 * Holds system-level settings fetched from the server by RequestAppConfig: registration and
 * version strings, a default serving size, a minimum age, and service endpoints and identifiers.
 */
package com.renlalio.trident.app.core.appConfig

import androidx.annotation.Keep

@Keep
data class SystemConfiguration(
  var appRegistrationNumber: String?,
  var appProductStandardNumber: String?,
  var appVersionStringWhenSetKey: String?,
  var versionForRegistrationNumbers: String?,
  var appDefaultServingSize: Int?,
  var appMinimumAge: Int?,
  var newYuUrl: String?,
  var sandboxUrl: String?,
  var newYuDomain: String?,
  var newYuGateway: String?,
  var newYuApiKey: String?,
  var newYuShareUrl: String?,
  var oneStepBaseUrl: String?,
  var oneStepIssuer: String?,
  var oneStepSubject: String?,
  var oneStepAudience: String?,
  var installationId: String?

)
