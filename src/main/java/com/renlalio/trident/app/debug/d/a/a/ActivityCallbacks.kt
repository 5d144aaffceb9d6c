/*
 * Declares the hooks an implementer handles for activity resume, permission results, activity
 * results and disposal.
 */
package com.renlalio.trident.app.debug.d.a.a

import android.content.Intent

interface ActivityCallbacks {
  fun dispose()
  fun handleResume()
  fun handleRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
  fun handleActivityResult(requestCode: Int, resultCode: Int, intent: Intent?)
}
