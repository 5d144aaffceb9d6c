package com.renlalio.trident.app.account

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.google.gson.JsonObject
import com.renlalio.trident.app.TestServer
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.core.appConfig.AppConfigJsonResult
import com.renlalio.trident.app.core.appConfig.AppConfigSetup
import com.renlalio.trident.app.profile.form.LoginForm
import com.renlalio.trident.app.startup.Bootstrapper
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper
import java.util.UUID

/** Shared set-up of the account tests: the app's configuration from the local server, accounts the test makes. */
object AccountTestKit {
    val server get() = TestServer.server

    /** Runs the app's own configuration load; the cloud API URL comes from it. */
    fun loadConfig() {
        server
        val result = runBlocking { AppConfigSetup.loadConfig(TridentMainApplication.application, false) }
        assertTrue("configuration load: $result", result is AppConfigJsonResult.Success)
    }

    fun uniqueEmail(prefix: String) = "$prefix-${UUID.randomUUID()}@example.test"

    /** An account the server already holds, as if made earlier on another phone. */
    fun addAccount(email: String, password: String, dateOfBirth: String = "19800101", guardian: Boolean = false) {
        val account = JsonObject()
        account.addProperty("AccountId", UUID.randomUUID().toString())
        account.addProperty("UserName", email)
        account.addProperty("Email", email)
        account.addProperty("Password", password)
        account.addProperty("FirstName", "Ann")
        account.addProperty("LastName", "Lee")
        account.addProperty("DateOfBirth", dateOfBirth)
        account.addProperty("Country", "GB")
        if (guardian) {
            account.addProperty("GuardianFirstName", "Gus")
            account.addProperty("GuardianLastName", "Lee")
        }
        account.addProperty("MinorRule", if (guardian) 1 else 0)
        server.accounts[email.lowercase()] = account
    }

    /** Logs in through the app's login handler and returns what it emitted. */
    fun login(email: String, password: String): List<LibreAccountLoginHandler.LoginResult> =
        runBlocking { Bootstrapper.loginHandler.login(LoginForm(email, password, false, true)).toList() }

    /** Records what the live data delivers from now on; an event set before observing is never delivered. */
    fun <T> LiveData<T>.recorder() = Recorder(this)

    class Recorder<T>(live: LiveData<T>) {
        private val seen = mutableListOf<T>()
        private var next = 0

        init {
            live.observeForever(Observer<T> { seen.add(it) })
        }

        /** Runs the main looper until a value after the last one matched matches too, or fails after a while. */
        fun await(matches: (T) -> Boolean = { true }): T {
            val end = System.currentTimeMillis() + 15_000
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper()
                for (i in next until seen.size) {
                    if (matches(seen[i])) {
                        next = i + 1
                        return seen[i]
                    }
                }
                Thread.sleep(20)
            }
            throw AssertionError("no matching value; saw $seen")
        }
    }
}
