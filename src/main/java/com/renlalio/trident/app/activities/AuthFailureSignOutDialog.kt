package com.renlalio.trident.app.activities

import androidx.appcompat.app.AlertDialog
import androidx.navigation.NavOptions
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.navigateByAction
import com.freestylelibre3.app.gb.R

/**
 * Builds the dialog shown after an authentication failure. Signing in again logs the user out
 * and navigates back to the start of the navigation graph.
 */
class AuthFailureSignOutDialog(private val activity: TridentMainActivity) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder.setMessage(activity.getString(R.string.authenticationFailure))
        builder.setPositiveButton(
            builder.context.getString(R.string.signIn)) { dialog, _ ->

            dialog.dismiss()

            // Store the email then clear rwe prefs before we logout...
            val accountManager = Bootstrapper.libreAccountManager
            // Copy the login email into userEmail before the prefs are reset and the logout runs,
            // so the address outlives the session.
            accountManager.setUserEmail(accountManager.getAccountLoginInfo()?.email)
            DeviceInfo.PrefsHolder().sharedPrefs.edit()
                .putBoolean("rwe_status", false)
                .putString("analyticsFlowType", "oldUser")
                .putBoolean("INITIAL_ACCOUNT_CREATED_IS_MINOR", false)
                .apply()

            activity.tridentMainViewModel.wasLoggedOut()

            // Popping up to nav_graph inclusively clears the whole back stack, so Back cannot
            // return to screens from the signed-out session.
            val options = NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()

            activity.defaultNavigator.navigateByAction(R.id.nav_graph, null, options)
        }
    }
}
