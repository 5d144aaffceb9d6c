/*
 * Answers two yes/no account checks for the settings UI. It forwards both to the AccountManager
 * taken from Bootstrapper, and isAccountActive reports isSignInOptionalForUser.
 */
package com.renlalio.trident.app.ui.settings.viewModel

import androidx.lifecycle.ViewModel
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.startup.Bootstrapper

class AccountStatusViewModel : ViewModel() {
    
    private val libreAccountManager: AccountManager = Bootstrapper.libreAccountManager

    fun isAccountActive(): Boolean = libreAccountManager.isSignInOptionalForUser()
    fun isAccountReadyForUse(): Boolean = libreAccountManager.isAccountReadyForUse()
    
    
}
