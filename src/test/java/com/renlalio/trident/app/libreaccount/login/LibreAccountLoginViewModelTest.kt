/*
 * Tests the account login view model against the account test server. Before each test the account
 * configuration is loaded, and one account with a unique address and a known password is added.
 * Each test attaches a recorder to the view model's event stream before acting, then waits for the
 * first event matching a predicate. Logins are checked against the stored session and the server's
 * token table. The forgotten-password flow is checked for both a known and an unknown address.
 */
package com.renlalio.trident.app.libreaccount.login

import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.account.AccountTestKit
import com.renlalio.trident.app.account.AccountTestKit.recorder
import com.renlalio.trident.app.libreaccount.login.LibreAccountLoginViewModel.LoginEvent
import com.renlalio.trident.app.libreaccount.login.LibreAccountLoginViewModel.ResetPasswordEvent
import com.renlalio.trident.app.profile.form.LoginForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibreAccountLoginViewModelTest {
    /**
     * A unique address per test instance, so the account added in setUp is the only one with it.
     */
    private val email = AccountTestKit.uniqueEmail("login")

    @Before
    fun setUp() {
        AccountTestKit.loadConfig()
        AccountTestKit.addAccount(email, "Secret-1")
    }

    /** J8: a good password stores the server's session; the screen gets its success notice. */
    @Test
    fun loginWithTheRightPasswordStoresTheSession() {
        val model = LibreAccountLoginViewModel()
        val events = model.loginEvent.recorder()
        model.btnLoginClick(LoginForm(email, "Secret-1", false, true))
        // Waiting for the success notice skips any earlier events.
        events.await { it == LoginEvent.ShowLoginNotice }
        val stored = AccountManager.getAccountLoginInfo()!!
        assertEquals(email, stored.email)
        // The server's token table maps each issued token to the lowercased address, so the stored
        // token must be one issued for this user.
        assertEquals(email.lowercase(), AccountTestKit.server.tokens[stored.userToken])
    }

    /** J8: a wrong password is refused with the invalid-login message and stores no session. */
    @Test
    fun loginWithAWrongPasswordShowsTheInvalidLoginMessage() {
        val model = LibreAccountLoginViewModel()
        val events = model.loginEvent.recorder()
        model.btnLoginClick(LoginForm(email, "wrong", false, true))
        val error = events.await { it is LoginEvent.ShowErrorMessage } as LoginEvent.ShowErrorMessage
        // Compared with the localized resource string, not a literal.
        assertEquals(TridentMainApplication.application.getString(R.string.invalidLoginErrorMessage), error.errorInfo)
        // The safe call allows for no stored session at all; either no session or another user's
        // passes.
        assertNotEquals(email, AccountManager.getAccountLoginInfo()?.email)
    }

    /** J8: forgotten password for a known address reports the server's message; an unknown one an error. */
    @Test
    fun forgottenPasswordSendsTheResetOrReportsAnUnknownUser() {
        val model = LibreAccountLoginViewModel()
        val events = model.resetPasswordEvent.recorder()
        model.forgotPasswordClick(email)
        val sent = events.await { it is ResetPasswordEvent.ResetUserMessage } as ResetPasswordEvent.ResetUserMessage
        assertEquals(email, sent.username)
        // The reset message returned by the server must include the address.
        assertTrue(sent.message.contains(email))

        // A new unique address that was never added, so the server knows no such user.
        model.forgotPasswordClick(AccountTestKit.uniqueEmail("nobody"))
        val error = events.await { it is ResetPasswordEvent.ResetError } as ResetPasswordEvent.ResetError
        assertEquals(TridentMainApplication.application.getString(R.string.nonExistentUserErrorMessage), error.errorInfo)
    }
}
