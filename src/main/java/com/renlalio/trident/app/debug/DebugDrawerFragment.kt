/*
 * Fragment that only inflates the debug drawer layout; its ActivityCallbacks hooks for permission
 * results, activity results, resume and disposal are all empty, so forwarding those events to it
 * does nothing.
 */
package com.renlalio.trident.app.debug

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renlalio.trident.app.debug.d.a.a.ActivityCallbacks
import com.freestylelibre3.app.gb.R

class DebugDrawerFragment : Fragment(), ActivityCallbacks {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_debug_drawer, container, false)
    }

    override fun handleRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {}
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    override fun handleResume() {}
    override fun dispose() {}
}
