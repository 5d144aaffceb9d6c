/*
 * Sends the main activity to the destination that a launching notification intent maps to; when
 * the intent maps to no destination, nothing is navigated.
 */
package com.renlalio.trident.app.activities

import android.content.Intent
import com.renlalio.trident.app.util.NavigationUtil
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.navigateByAction
import com.freestylelibre3.app.gb.R

class IntentDestinationRouter(private val activity: TridentMainActivity, private val launchingIntent: Intent) {

    suspend fun route() {
        NotificationUtils.getDestinationForNotification(launchingIntent)?.run {
            // The global home action goes through NavigationUtil's nav-graph navigation rather
            // than a plain action navigation.
            if (this == R.id.action_global_homeFragment)
                NavigationUtil.navigateToNavGraph(activity.defaultNavigator)
            else
                activity.defaultNavigator.navigateByAction(this)
        }
    }
}
