package com.renlalio.trident.app.debug.d.a.a

import android.content.Intent

interface ActivityCallbacks {
  fun dispose()
  fun onResume()
  fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
  /**
   * intent is nullable because a result can arrive without data.
   */
  fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?)
}
