/*
 * Checks that LibreSignOutViewModel's sign-out request removes the session token from the test
 * server and clears it locally. The test creates an account, logs in through AccountTestKit and
 * captures the token before signing out. Afterwards it also checks the start-up stage that
 * StartUpNavigator reports.
 */
package com.renlalio.trident.app.libreaccount.login

import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.account.AccountTestKit
import com.renlalio.trident.app.account.AccountTestKit.recorder
import com.renlalio.trident.app.account.LibreAccountLoginHandler.LoginResult
import com.renlalio.trident.app.startup2.StartUpNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibreSignOutViewModelTest {
    /** J11: signing out ends the session on the server and clears the token here. */
    @Test
    fun signOutEndsTheServerSessionAndClearsTheToken() {
        AccountTestKit.loadConfig()
        val email = AccountTestKit.uniqueEmail("signout")
        AccountTestKit.addAccount(email, "Secret-1")
        // The login call returns a sequence of results, and only the last one must be
        // SuccessResult.
        assertEquals(LoginResult.SuccessResult, AccountTestKit.login(email, "Secret-1").last())
        // The token is kept so that, after sign-out, the test can check that the server no longer
        // holds it.
        val token = AccountManager.getAccountLoginInfo()!!.userToken!!

        val model = LibreSignOutViewModel()
        val events = model.signOutEvent.recorder()
        model.singOutRequest()
        // The test waits for the SignOutRejected event before it checks the server and the local
        // state.
        events.await { it == LibreSignOutViewModel.SignOutEvent.SignOutRejected }
        assertFalse(AccountTestKit.server.tokens.containsKey(token))
        assertNull(AccountManager.getAccountLoginInfo()?.userToken)
        // Once sign-out has finished, start-up is left at the NavigateSensorResults stage.
        assertEquals(StartUpNavigator.StartUpStage.NavigateSensorResults, StartUpNavigator.getStartUpStage())
    }
}
