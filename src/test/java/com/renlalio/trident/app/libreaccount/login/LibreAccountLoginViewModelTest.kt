package com.renlalio.trident.app.libreaccount.login

import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.account.AccountTestKit
import com.renlalio.trident.app.account.AccountTestKit.await
import com.renlalio.trident.app.profile.form.LoginForm
import com.renlalio.trident.app.libreaccount.login.LibreAccountLoginViewModel.LoginEvent
import com.renlalio.trident.app.libreaccount.login.LibreAccountLoginViewModel.ResetPasswordEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibreAccountLoginViewModelTest {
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
        model.btnLoginClick(LoginForm(email, "Secret-1", false, true))
        model.loginEvent.await { it == LoginEvent.ShowLoginNotice }
        val stored = AccountManager.getAccountLoginInfo()!!
        assertEquals(email, stored.email)
        assertEquals(email.lowercase(), AccountTestKit.server.tokens[stored.userToken])
    }

    /** J8: a wrong password is refused with the invalid-login message and leaves no session. */
    @Test
    fun loginWithAWrongPasswordShowsTheInvalidLoginMessage() {
        val model = LibreAccountLoginViewModel()
        model.btnLoginClick(LoginForm(email, "wrong", false, true))
        val error = model.loginEvent.await { it is LoginEvent.ShowErrorMessage } as LoginEvent.ShowErrorMessage
        assertEquals(TridentMainApplication.application.getString(R.string.invalidLoginErrorMessage), error.errorInfo)
        assertTrue(AccountManager.getAccountLoginInfo()?.email != email)
    }

    /** J8: forgotten password for a known address reports the server's message; an unknown one an error. */
    @Test
    fun forgottenPasswordSendsTheResetOrReportsAnUnknownUser() {
        val model = LibreAccountLoginViewModel()
        model.forgotPasswordClick(email)
        val sent = model.resetPasswordEvent.await { it is ResetPasswordEvent.ResetUserMessage } as ResetPasswordEvent.ResetUserMessage
        assertEquals(email, sent.username)
        assertTrue(sent.message.contains(email))

        model.forgotPasswordClick(AccountTestKit.uniqueEmail("nobody"))
        val error = model.resetPasswordEvent.await { it is ResetPasswordEvent.ResetError } as ResetPasswordEvent.ResetError
        assertEquals(TridentMainApplication.application.getString(R.string.nonExistentUserErrorMessage), error.errorInfo)
    }
}
