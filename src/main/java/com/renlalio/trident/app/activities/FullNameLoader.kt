/*
 * Joins the account's first and last names with one space; when there is no login info, both parts
 * print as "null".
 */
package com.renlalio.trident.app.activities

import com.renlalio.trident.app.account.AccountManager

object FullNameLoader {
    fun load(): String {
        val firstName = AccountManager.getAccountLoginInfo()?.firstName
        val lastName = AccountManager.getAccountLoginInfo()?.lastName
        return "$firstName $lastName"
    }
}
