/*
 * Copies fields from Numera web API responses into the app's account models. An authentication
 * result becomes an AccountLoginInfo, and a profile fetch result becomes an AccountProfileInfo.
 * Each method creates a fresh object and assigns fields one by one, so any field not assigned
 * keeps the default those classes give it.
 */
package com.renlalio.trident.app.account

import com.renlalio.trident.app.services.numera.NumeraWebApi

object AccountMapper {

    fun toAccountInfo(
        authenticationResult: NumeraWebApi.AuthenticationResult,
        apiName: String
    ): AccountLoginInfo {
        // The id is read from accountID only when apiName is exactly "registerUser"; any other
        // name, including a different casing, reads accountId instead.
        val accountId = if (apiName == "registerUser") {
            authenticationResult.accountID  // registerUser
        } else {
            authenticationResult.accountId
        }
        return AccountLoginInfo().apply {
            userToken = authenticationResult.userToken
            this.accountId = accountId
            firstName = authenticationResult.firstName
            lastName = authenticationResult.lastName
            parentFirstName = authenticationResult.parentFirstName
            parentLastName = authenticationResult.parentLastName
            userName = authenticationResult.userName
            email = authenticationResult.email
            country = authenticationResult.country
            dateOfBirth = authenticationResult.dateOfBirth
            culture = authenticationResult.culture
            timeZone = authenticationResult.timeZone
            domainData = authenticationResult.domainData
            minorRule = authenticationResult.minorRule
            consents = authenticationResult.consents
        }
    }
    fun toRegistrationForm(profileFetchResult: NumeraWebApi.ProfileFetchResult): AccountProfileInfo {
        return AccountProfileInfo().apply {
            accountId = profileFetchResult.accountId
            firstName = profileFetchResult.firstName
            lastName = profileFetchResult.lastName
            // The profile response names parents as guardians, and those values fill the parent
            // name fields here.
            parentFirstName = profileFetchResult.guardianFirstName
            parentLastName = profileFetchResult.guardianLastName
            userName = profileFetchResult.userName
            email = profileFetchResult.email
            country = profileFetchResult.country
            dateOfBirth = profileFetchResult.dateOfBirth
            culture = profileFetchResult.culture
            // A null minorRule becomes 0, and timeZone is always set to an empty string rather
            // than taken from the response.
            minorRule = profileFetchResult.minorRule ?: 0
            timeZone = ""
        }
    }
}
