/*
 * Holds the signed-in account's details as Gson reads them from JSON, each property bound to a
 * capitalized key, with DateOfBirth parsed by NumeraWebApi's LocalDate adapter. When a newer
 * AccountProfileInfo arrives, mergeLoginInfo builds a fresh instance from it and the previous
 * login info. The token, account id, locale and region data stay as they were, and only the names,
 * username and email come from the profile.
 */
package com.renlalio.trident.app.account

import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import org.joda.time.LocalDate

class AccountLoginInfo {
    @SerializedName("Consents")
    var consents: UserConsentsStatus? = null

    @SerializedName("UserToken")
    var userToken: String? = null

    @SerializedName("LastName")
    var lastName: String? = null

    @SerializedName("FirstName")
    var firstName: String? = null

    @SerializedName("AccountId")
    var accountId: String? = null

    @SerializedName("UserName")
    var userName: String? = null

    /**
     * The property name differs from its JSON key: "GuardianLastName" and "GuardianFirstName" fill
     * the parent fields.
     */
    @SerializedName("GuardianLastName")
    var parentLastName: String? = null

    @SerializedName("GuardianFirstName")
    var parentFirstName: String? = null

    @SerializedName("DateOfBirth")
    @JsonAdapter(NumeraWebApi.LocalDateJsonAdapter::class)
    var dateOfBirth: LocalDate? = null

    @SerializedName("Culture")
    var culture: String? = null

    @SerializedName("Country")
    var country: String? = null

    @SerializedName("Email")
    var email: String? = null

    @SerializedName("Timezone")
    var timeZone: String? = null

    @SerializedName("DomainData")
    var domainData: String? = null

    /**
     * Non-null, so it starts at 0 rather than null.
     */
    @SerializedName("MinorRule")
    var minorRule: Int = 0

    companion object {
        /**
         * Returns a new object and assigns no field of either input. Consents is not copied, so it
         * stays null in the result.
         */
        fun mergeLoginInfo(previousAccountLoginInfo: AccountLoginInfo, accountProfileInfo: AccountProfileInfo): AccountLoginInfo {
            val accountLoginInfo = AccountLoginInfo()
            // copy token
            accountLoginInfo.userToken = previousAccountLoginInfo.userToken
            accountLoginInfo.accountId = previousAccountLoginInfo.accountId
            // copy new stuff
            accountLoginInfo.firstName = accountProfileInfo.firstName
            accountLoginInfo.lastName = accountProfileInfo.lastName
            accountLoginInfo.parentFirstName = accountProfileInfo.parentFirstName
            accountLoginInfo.parentLastName = accountProfileInfo.parentLastName
            accountLoginInfo.userName = accountProfileInfo.userName
            accountLoginInfo.email = accountProfileInfo.email

            // copy old stuff
            accountLoginInfo.country = previousAccountLoginInfo.country
            accountLoginInfo.dateOfBirth = previousAccountLoginInfo.dateOfBirth
            accountLoginInfo.culture = previousAccountLoginInfo.culture
            accountLoginInfo.timeZone = previousAccountLoginInfo.timeZone
            accountLoginInfo.domainData = previousAccountLoginInfo.domainData
            accountLoginInfo.minorRule = previousAccountLoginInfo.minorRule

            return accountLoginInfo
        }
    }
}
