package com.renlalio.trident.app

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.nfc.NfcAdapter
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.work.testing.WorkManagerTestInitHelper
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.services.mobileService.MobileManagerService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowStatFs

/**
 * Opens the main activity behind the licence check, where the screens' jobs begin, doing the host's
 * part once: WorkManager is initialised, as androidx.startup does on a phone, and the bound
 * MobileManagerService is handed over as the system would, with its component name and the binder
 * of its onBind. The phone has free storage for the downloaded documents, and NFC, switched on: a
 * test holds a tag to it with shadowOf(NfcAdapter.getDefaultAdapter(app)).dispatchTagDiscovered.
 */
fun openMainActivity(): ActivityController<TridentMainActivity> {
    ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000)
    val app = RuntimeEnvironment.getApplication()
    WorkManagerTestInitHelper.initializeTestWorkManager(app)
    val service = Robolectric.buildService(MobileManagerService::class.java).create().get()
    val intent = Intent(app, MobileManagerService::class.java)
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MobileManagerService::class.java), service.onBind(intent))
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
    shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
    return Robolectric.buildActivity(TridentMainActivity::class.java).setup()
}

/** Whether a user sees [view]: it has a height and its drawn part lies inside its window. */
fun shownInWindow(view: View): Boolean {
    val drawn = Rect()
    val window = view.rootView
    return view.height > 0 && view.getGlobalVisibleRect(drawn) && drawn.bottom <= window.height && drawn.right <= window.width
}

/** A finger's tap at the middle of [view] as it shows in its window: the window hands the touch to whatever stands there. */
fun tapAt(view: View) {
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    val x = at[0] + view.width / 2f
    val y = at[1] + view.height / 2f
    val time = SystemClock.uptimeMillis()
    view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
    view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    shadowOf(Looper.getMainLooper()).idle()
}
