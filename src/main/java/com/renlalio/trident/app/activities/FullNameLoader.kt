package com.renlalio.trident.app.activities

import com.renlalio.trident.app.data.account.login.LibreAccountManager

object FullNameLoader {
    /**
     * Reads both names from the current login info on every call.
     */
    fun load(): String {
        val firstName = LibreAccountManager.accountLoginInfo?.firstName
        val lastName = LibreAccountManager.accountLoginInfo?.lastName
        return "$firstName $lastName"
    }
}
