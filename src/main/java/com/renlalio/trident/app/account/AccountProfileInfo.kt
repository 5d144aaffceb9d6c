/*
 * Gson-mapped account profile using the same JSON keys as AccountLoginInfo, without Consents,
 * UserToken and DomainData. AccountLoginInfo.mergeLoginInfo reads only its first and last names,
 * guardian names, username and email.
 */
package com.renlalio.trident.app.account

import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import org.joda.time.LocalDate

class AccountProfileInfo {
    @SerializedName("LastName")
    var lastName: String? = null

    @SerializedName("FirstName")
    var firstName: String? = null

    @SerializedName("AccountId")
    var accountId: String? = null

    @SerializedName("UserName")
    var userName: String? = null

    /**
     * Bound to "GuardianLastName", like the matching AccountLoginInfo field.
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

    @SerializedName("MinorRule")
    var minorRule: Int = 0
}
