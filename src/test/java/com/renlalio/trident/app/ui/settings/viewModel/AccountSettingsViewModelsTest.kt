/*
 * Checks the account-settings view models against the test server from AccountTestKit: profile
 * loading and updating in AccountProfileUpdateViewModel, and password changes in
 * ChangePasswordViewModel. Each test starts signed in with a fresh account made in setUp. The view
 * models' LiveData is watched through a recorder whose await blocks until a matching state
 * arrives. Results are checked on both sides: the states emitted, the data held by the server, and
 * later logins.
 */
package com.renlalio.trident.app.ui.settings.viewModel

import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.account.AccountTestKit
import com.renlalio.trident.app.account.AccountTestKit.recorder
import com.renlalio.trident.app.account.LibreAccountLoginHandler.LoginResult
import com.renlalio.trident.app.profile.form.PasswordUpdateForm
import com.renlalio.trident.app.profile.form.ProfileUpdateForm
import com.renlalio.trident.app.ui.settings.viewModel.AccountProfileUpdateViewModel.ProfileState
import com.renlalio.trident.app.ui.settings.viewModel.ChangePasswordViewModel.PasswordState
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountSettingsViewModelsTest {
    /**
     * A distinct address per test instance keeps accounts created on the shared server from
     * clashing between tests.
     */
    private val email = AccountTestKit.uniqueEmail("settings")

    @Before
    fun setUp() {
        AccountTestKit.loadConfig()
        AccountTestKit.addAccount(email, "Secret-1")
        // login emits a sequence of results; only the final one tells whether sign-in succeeded.
        assertEquals(LoginResult.SuccessResult, AccountTestKit.login(email, "Secret-1").last())
    }

    /** J12: the profile comes from the server; an update asks for the password, then stores the new names there and here. */
    @Test
    fun profileIsFetchedAndUpdated() {
        val model = AccountProfileUpdateViewModel()
        val states = model.profileLiveData.recorder()
        model.fragmentStart()
        val loaded = states.await { it is ProfileState.ProfileLoaded } as ProfileState.ProfileLoaded
        assertEquals("Ann", loaded.accountProfileInfo.firstName)
        assertEquals(LocalDate(1980, 1, 1), loaded.accountProfileInfo.dateOfBirth)

        val form = ProfileUpdateForm("Anna", "Lee-Hart", null, null, "Secret-1", email, LocalDate(1980, 1, 1), "GB")
        // A wrong password must be refused before any change, with the app's
        // invalidProfileUpdatePassword text as the message.
        model.startProfileUpdate(form.copy(password = "wrong"))
        val refused = states.await { it is ProfileState.ProfileError } as ProfileState.ProfileError
        assertEquals(TridentMainApplication.application.getString(R.string.invalidProfileUpdatePassword), refused.errorMessage)

        // A correct password only reaches ProfileUpdateStarted; updateProfileStep must then be
        // called to send the new names.
        model.startProfileUpdate(form)
        states.await { it is ProfileState.ProfileUpdateStarted }
        model.updateProfileStep()
        val updated = states.await { it is ProfileState.ProfileUpdated } as ProfileState.ProfileUpdated
        assertEquals("Anna", updated.accountProfileInfo.firstName)
        // The server keys accounts by lower-cased email, so the lookup lowercases the generated
        // address.
        assertEquals("Lee-Hart", AccountTestKit.server.accounts[email.lowercase()]!!["LastName"].asString)
        // The local account profile must carry the new first name as well.
        assertEquals("Anna", AccountManager.getAccountProfile()!!.firstName)
    }

    /** J13: the password is changed on the server; the new one logs in and the old one no longer does. */
    @Test
    fun changedPasswordLogsInAndTheOldOneIsRefused() {
        val model = ChangePasswordViewModel()
        val states = model.changePasswordLiveData.recorder()
        // A wrong current password must end in PasswordUpdateError.
        model.updatePassword(PasswordUpdateForm("wrong", "Secret-2"))
        states.await { it is PasswordState.PasswordUpdateError }

        model.updatePassword(PasswordUpdateForm("Secret-1", "Secret-2"))
        // The test waits only for PasswordUpdateStarted, then proves the change through real
        // logins with both passwords.
        states.await { it is PasswordState.PasswordUpdateStarted }
        assertEquals(LoginResult.SuccessResult, AccountTestKit.login(email, "Secret-2").last())
        assertTrue(AccountTestKit.login(email, "Secret-1").last() is LoginResult.ErrorResult)
    }
}
