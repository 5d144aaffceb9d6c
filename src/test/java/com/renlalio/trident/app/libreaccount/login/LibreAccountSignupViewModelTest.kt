/*
 * Robolectric tests that drive LibreAccountSignupViewModel against the account test server in
 * AccountTestKit and then check both the server's stored account and the local AccountManager
 * state. Each test creates its event recorders before the calls that emit, then waits on them with
 * predicates, because one stream carries several events in turn. The adult test registers an
 * account and then registers the same email again to reach the duplicate error. The minor test
 * first asks the server whether two birth dates are minors, then moves through the name form to
 * the guardian form.
 */
package com.renlalio.trident.app.libreaccount.login

import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.account.AccountTestKit
import com.renlalio.trident.app.account.AccountTestKit.recorder
import com.renlalio.trident.app.libreaccount.login.LibreAccountSignupViewModel.AdultRegistrationEvent
import com.renlalio.trident.app.libreaccount.login.LibreAccountSignupViewModel.CreateAccountState
import com.renlalio.trident.app.libreaccount.login.LibreAccountSignupViewModel.IsMinorState
import com.renlalio.trident.app.libreaccount.login.LibreAccountSignupViewModel.MinorRegistrationEvent
import com.renlalio.trident.app.profile.form.AdultRegistrationForm
import com.renlalio.trident.app.profile.form.ChildRegistrationForm
import com.renlalio.trident.app.profile.form.NameAndBirthdateForm
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibreAccountSignupViewModelTest {
    /**
     * A getter, so each use reads whatever AccountTestKit.server holds at that moment.
     */
    private val server get() = AccountTestKit.server

    /**
     * Runs before each test so that the view model's server calls have a loaded configuration.
     */
    @Before
    fun setUp() = AccountTestKit.loadConfig()

    /** J9: an adult's name, birth date and credentials make an account on the server and a session here. */
    @Test
    fun adultSignUpCreatesTheAccountAndSignsIn() {
        // A fresh address, so the first registration below does not meet an account left on the
        // shared server by another test.
        val email = AccountTestKit.uniqueEmail("adult")
        val model = LibreAccountSignupViewModel()
        val next = model.getCreateNewAccountEvent().recorder()
        val events = model.getAdultRegistrationEvent().recorder()
        // The last form argument is false here and true in the minor test, and the next step it
        // leads to differs accordingly.
        model.submitNameAndBirthdate(NameAndBirthdateForm("Ada", "Stone", LocalDate(1980, 5, 17), false))
        assertEquals(CreateAccountState.CreateAdultAccount, next.await())

        model.createAdultAccount(AdultRegistrationForm(email, "Secret-1", false))
        events.await { it == AdultRegistrationEvent.AdultRegistrationSucceeded }
        // The server keys accounts by the lowercased email, so the lookup lowercases the address
        // too.
        val account = server.accounts[email.lowercase()]!!
        assertEquals("Ada", account["FirstName"].asString)
        // The birth date is stored as yyyyMMdd: LocalDate(1980, 5, 17) becomes "19800517".
        assertEquals("19800517", account["DateOfBirth"].asString)
        // MinorRule is 0 for this adult and 1 for the minor account checked in the next test.
        assertEquals(0, account["MinorRule"].asInt)
        assertEquals(email, AccountManager.getAccountLoginInfo()!!.email)
        assertEquals(true, AccountManager.isUserAcceptedAgreements())

        // The same email a second time must fail with the localized already-registered message,
        // and the predicate skips the earlier success event.
        model.createAdultAccount(AdultRegistrationForm(email, "Secret-1", false))
        val duplicate = events.await { it is AdultRegistrationEvent.AdultRegistrationError }
        assertEquals(
            TridentMainApplication.application.getString(R.string.accountAlreadyRegisteredErrorMessage),
            (duplicate as AdultRegistrationEvent.AdultRegistrationError).errorInfo
        )
    }

    /** J9: the server's minor check decides, a minor goes to the guardian form, and the guardian is registered. */
    @Test
    fun minorSignUpIsCheckedAndCarriesTheGuardian() {
        // Computed from today, so the date stays ten years back and counts as a minor on whatever
        // day the test runs.
        val birth = LocalDate.now().minusYears(10)
        val model = LibreAccountSignupViewModel()
        val minor = model.getIsMinorEvent().recorder()
        val next = model.getCreateNewAccountEvent().recorder()
        val events = model.getMinorRegistrationEvent().recorder()
        // Formatted as yyyyMMdd, the same form as the literal "19800517" passed next.
        model.checkIfUserIsMinor(birth.toString("yyyyMMdd"))
        assertEquals(true, (minor.await { it is IsMinorState.IsMinorResult } as IsMinorState.IsMinorResult).isMinor)
        model.checkIfUserIsMinor("19800517")
        assertEquals(false, (minor.await { it is IsMinorState.IsMinorResult } as IsMinorState.IsMinorResult).isMinor)

        model.submitNameAndBirthdate(NameAndBirthdateForm("Kit", "Stone", birth, true))
        assertEquals(CreateAccountState.CreateMinorAccount, next.await())

        val email = AccountTestKit.uniqueEmail("minor")
        // The names in ChildRegistrationForm are stored on the server as the guardian's names,
        // while the minor's own names came from the earlier form.
        model.createMinorAccount(ChildRegistrationForm("Gwen", "Stone", email, "Secret-1", false))
        events.await { it == MinorRegistrationEvent.MinorRegistrationSucceeded }
        val account = server.accounts[email.lowercase()]!!
        assertEquals("Gwen", account["GuardianFirstName"].asString)
        assertEquals("Stone", account["GuardianLastName"].asString)
        assertEquals(1, account["MinorRule"].asInt)
    }
}
