package com.renlalio.trident.app.connectedapps.viewmodel

import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.account.AccountTestKit
import com.renlalio.trident.app.account.AccountTestKit.await
import com.renlalio.trident.app.account.LibreAccountLoginHandler.LoginResult
import com.renlalio.trident.app.connectedapps.viewmodel.ConnectedAppsViewModel.ConnectedAppsUiState
import com.renlalio.trident.app.connectedapps.viewmodel.ConnectedAppsViewModel.MinorAccountUiState
import com.renlalio.trident.app.connectedapps.viewmodel.ConnectedAppsViewModel.ParentPasswordUiState
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectedAppsViewModelTest {
    @Before
    fun setUp() = AccountTestKit.loadConfig()

    private fun signIn(dateOfBirth: String, guardian: Boolean): String {
        val email = AccountTestKit.uniqueEmail("share")
        AccountTestKit.addAccount(email, "Secret-1", dateOfBirth, guardian)
        assertEquals(LoginResult.SuccessResult, AccountTestKit.login(email, "Secret-1").last())
        return email
    }

    private fun ConnectedAppsViewModel.isMinor(dateOfBirth: String): Boolean {
        checkIfUserIsMinor(dateOfBirth)
        return (getMinorAccountState().await { it is MinorAccountUiState.MinorAccountResult } as MinorAccountUiState.MinorAccountResult).isMinor
    }

    private fun ConnectedAppsViewModel.assertLoadsTheSharePage() {
        val page = getConnectedAppsState().await { it is ConnectedAppsUiState.ConnectedAppsLoaded } as ConnectedAppsUiState.ConnectedAppsLoaded
        assertEquals(AccountTestKit.server.url() + "/share", page.url)
        assertEquals(AccountManager.getAccountLoginInfo()!!.userToken, page.headers["x-newyu-token"])
        assertEquals("local-api-key", page.headers["x-api-key"])
    }

    /** J71: an adult's page opens at once on the configured share URL with the session's headers. */
    @Test
    fun adultLoadsTheSharePageWithTheSessionHeaders() {
        signIn("19800101", false)
        val model = ConnectedAppsViewModel()
        model.setLoadingState(model.isMinor("19800101"))
        model.assertLoadsTheSharePage()
    }

    /** J72: for a minor the page waits for the guardian's password; a wrong one is refused, the right one opens it. */
    @Test
    fun minorNeedsTheGuardianPasswordFirst() {
        val birth = LocalDate.now().minusYears(10).toString("yyyyMMdd")
        signIn(birth, true)
        val model = ConnectedAppsViewModel()
        model.setLoadingState(model.isMinor(birth))
        model.getConnectedAppsState().await { it == ConnectedAppsUiState.ConnectedAppsLoading }

        model.validateParentPassword("wrong")
        model.getParentPasswordState().await { it is ParentPasswordUiState.ParentPasswordError }
        model.validateParentPassword("Secret-1")
        model.getParentPasswordState().await { it == ParentPasswordUiState.ParentPasswordLocked }
        model.setLoadingState(false)
        model.assertLoadsTheSharePage()
    }
}
