/*
 * Contract for reading sensor data, storing the session token and login info, and reporting
 * sign-in state.
 */
package com.renlalio.trident.app.account

interface AccountSessionStore {
    fun getSensorData(): DomainData?
    fun setSessionToken(value: String?)
    fun saveLoginInfo(loginInfo: AccountLoginInfo)
    fun isSignedIn(): Boolean
}
