/*
 * Exercises the connected-apps view model against the account test server. A user signs in, the
 * screen asks whether the date of birth makes the user a minor, and that answer goes to
 * setLoadingState. For an adult the share page loads straight away. For a minor the page stays
 * loading until the guardian password has been checked and loading is requested again with false.
 * The Screen helper creates the view model and attaches recorders to its three state streams
 * before any call is made, then waits on them with predicates.
 */
package com.renlalio.trident.app.connectedapps.viewmodel

import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.account.AccountTestKit
import com.renlalio.trident.app.account.AccountTestKit.recorder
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

    /**
     * Creates an account with a unique address, keeping accounts from different tests apart, and
     * logs in; the last login result must be success or the test stops here. Dates of birth use
     * yyyyMMdd, e.g. 19800101.
     */
    private fun signIn(dateOfBirth: String, guardian: Boolean): String {
        val email = AccountTestKit.uniqueEmail("share")
        AccountTestKit.addAccount(email, "Secret-1", dateOfBirth, guardian)
        assertEquals(LoginResult.SuccessResult, AccountTestKit.login(email, "Secret-1").last())
        return email
    }

    private class Screen {
        val model = ConnectedAppsViewModel()
        val minor = model.getMinorAccountState().recorder()
        val page = model.getConnectedAppsState().recorder()
        val parent = model.getParentPasswordState().recorder()

        fun isMinor(dateOfBirth: String): Boolean {
            model.checkIfUserIsMinor(dateOfBirth)
            // Waits for the first MinorAccountResult state, skipping any earlier ones, and returns
            // its flag.
            return (minor.await { it is MinorAccountUiState.MinorAccountResult } as MinorAccountUiState.MinorAccountResult).isMinor
        }

        fun assertLoadsTheSharePage() {
            val loaded = page.await { it is ConnectedAppsUiState.ConnectedAppsLoaded } as ConnectedAppsUiState.ConnectedAppsLoaded
            // The URL is the test server's base URL with /share appended. The token header must
            // equal the stored session's user token, so this holds only after a successful
            // sign-in.
            assertEquals(AccountTestKit.server.url() + "/share", loaded.url)
            assertEquals(AccountManager.getAccountLoginInfo()!!.userToken, loaded.headers["x-newyu-token"])
            assertEquals("local-api-key", loaded.headers["x-api-key"])
        }
    }

    /** J71: an adult's page opens at once on the configured share URL with the session's headers. */
    @Test
    fun adultLoadsTheSharePageWithTheSessionHeaders() {
        signIn("19800101", false)
        val screen = Screen()
        screen.model.setLoadingState(screen.isMinor("19800101"))
        screen.assertLoadsTheSharePage()
    }

    /** J72: for a minor the page waits for the guardian's password; a wrong one is refused, the right one opens it. */
    @Test
    fun minorNeedsTheGuardianPasswordFirst() {
        // A birth date exactly ten years back, in the same yyyyMMdd form, makes the user a minor
        // on whatever day the test runs.
        val birth = LocalDate.now().minusYears(10).toString("yyyyMMdd")
        signIn(birth, true)
        val screen = Screen()
        screen.model.setLoadingState(screen.isMinor(birth))
        // With the minor flag the page stays in the loading state instead of loading the URL.
        screen.page.await { it == ConnectedAppsUiState.ConnectedAppsLoading }

        screen.model.validateParentPassword("wrong")
        // A wrong password shows up as an error on the parent-password stream, not on the page
        // stream.
        screen.parent.await { it is ParentPasswordUiState.ParentPasswordError }
        screen.model.validateParentPassword("Secret-1")
        // The correct password, here the same as the account's sign-in password, leads to the
        // Locked state.
        screen.parent.await { it == ParentPasswordUiState.ParentPasswordLocked }
        // Passing false lifts the minor hold, after which the page loads with the same URL and
        // headers as for an adult.
        screen.model.setLoadingState(false)
        screen.assertLoadsTheSharePage()
    }
}
