/*
 * Builds a multi-line text summary of an account when invoked. The summary covers first and last
 * name, date of birth, email and both parent names.
 */
package com.renlalio.trident.app.account

internal class AccountDetailsMessage(private val accountInfo: AccountLoginInfo) : () -> Any {
    override fun invoke(): String {
        return "User Details: \n First Name : ${accountInfo.firstName}\n Last Name : ${accountInfo.lastName}\n Date of Birth: ${accountInfo.dateOfBirth}\n Email ID: ${accountInfo.email}\nparentFirstName: ${accountInfo.parentFirstName}\naccountInfo.parentLastName: ${accountInfo.parentLastName}"
    }
}
