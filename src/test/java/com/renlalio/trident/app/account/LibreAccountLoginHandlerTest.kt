/*
 * Tests login against the local server. Before each test, the app configuration is loaded and a
 * new account is registered through AccountSignupHandler. Each test then collects every result
 * emitted by Bootstrapper.loginHandler's flow. It checks those results against the server's token
 * table, the stored login info and the error strings.
 */
package com.renlalio.trident.app.account

import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.TestServer
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.core.appConfig.AppConfigJsonResult
import com.renlalio.trident.app.core.appConfig.AppConfigSetup
import com.renlalio.trident.app.profile.form.FullRegistrationForm
import com.renlalio.trident.app.profile.form.LoginForm
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.startup.Bootstrapper
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class LibreAccountLoginHandlerTest {
    private val server = TestServer.server
    /**
     * JUnit makes a new instance per test, so every test registers its own random address and no
     * test sees another's account on the shared server.
     */
    private val email = "user-${UUID.randomUUID()}@example.test"
    private val app get() = TridentMainApplication.application

    @Before
    fun signUp() = runBlocking {
        // The configuration must load first; as AccountTestKit notes, the cloud API URL comes from
        // it, so sign-up and login depend on it.
        assertTrue(AppConfigSetup.loadConfig(app) is AppConfigJsonResult.Success)
        val form = FullRegistrationForm("Ada", "Byron", null, null, "Secret-1", email, LocalDate(1990, 1, 2), "GB", false)
        val results = AccountSignupHandler(ServiceDirectory.INSTANCE).register(form).toList()
        // Only the final emission is checked, so any progress results before it are allowed.
        assertEquals(AccountSignupHandler.SignupResult.Success, results.last())
    }

    private fun login(user: String, password: String) =
        runBlocking { Bootstrapper.loginHandler.login(LoginForm(user, password, true, false)).toList() }

    @Test
    fun goodPasswordLogsInWithTheSessionTheServerIssued() {
        val results = login(email, "Secret-1")

        // Exactly two emissions, in this order: a third emission or a different order fails the
        // equality.
        assertEquals(listOf(LibreAccountLoginHandler.LoginResult.LoadingResult, LibreAccountLoginHandler.LoginResult.SuccessResult), results)
        val info = AccountManager.getAccountLoginInfo()!!
        assertEquals(email, info.email)
        // server.tokens maps each issued token to the lowercased email, so this proves the stored
        // token is the one the server issued for this account.
        assertEquals(email.lowercase(), server.tokens[info.userToken])
        assertTrue(AccountManager.hasAccountLogin())
    }

    @Test
    fun wrongPasswordAndUnknownUserAreRefusedWithTheirMessages() {
        // If the last emission is not an ErrorResult, the cast throws and the test fails.
        val wrong = login(email, "not-the-password").last() as LibreAccountLoginHandler.LoginResult.ErrorResult
        assertEquals(app.getString(R.string.invalidLoginErrorMessage), wrong.errorMessage)

        val unknown = login("nobody-${UUID.randomUUID()}@example.test", "Secret-1").last() as LibreAccountLoginHandler.LoginResult.ErrorResult
        assertEquals(app.getString(R.string.nonExistentUserErrorMessage), unknown.errorMessage)
    }
}
