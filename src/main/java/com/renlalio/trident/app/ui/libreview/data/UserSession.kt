package com.renlalio.trident.app.ui.libreview.data

import com.renlalio.trident.app.account.AccountManager
import org.joda.time.LocalDate

/**
 * The cloud-account session as the server calls read it: the signed-in user's token and profile as
 * AccountManager stores them.
 */
class UserSession(private val accountManager: AccountManager = AccountManager) {
    fun userToken(): String? = accountManager.getAccountLoginInfo()?.userToken

    /**
     * The token sent in the x-newyu-token header of the cloud API calls.
     */
    fun getNewYuToken(): String? = userToken()

    fun firstName(): String? = accountManager.getAccountLoginInfo()?.firstName

    fun lastName(): String? = accountManager.getAccountLoginInfo()?.lastName

    fun guardianFirstName(): String? = accountManager.getAccountLoginInfo()?.parentFirstName

    fun guardianLastName(): String? = accountManager.getAccountLoginInfo()?.parentLastName

    fun dateOfBirth(): LocalDate? = accountManager.getAccountLoginInfo()?.dateOfBirth
}
