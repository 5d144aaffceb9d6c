/*
 * Models a JSON config outcome: Success, or Failure or FailureRemote holding the Throwable.
 */
package com.renlalio.trident.app.core.appConfig

sealed class AppConfigJsonResult {
    object Success: AppConfigJsonResult()
    class Failure(val throwable: Throwable): AppConfigJsonResult()
    class FailureRemote(val throwable: Throwable): AppConfigJsonResult()
}
