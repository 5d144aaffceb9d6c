package com.renlalio.trident.app.activities

import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.view.allViews
import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.TestServer
import com.renlalio.trident.app.account.AccountTestKit
import com.renlalio.trident.app.carbs.units.CarbohydrateUnit
import com.renlalio.trident.app.idleMainLooperUntil
import com.renlalio.trident.app.nutrition.settings.NutritionSettings
import com.renlalio.trident.app.openMainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Sign-up from the welcome tour's Get started, in the main activity on a first start, as a new user does. */
@RunWith(RobolectricTestRunner::class)
class SignUpScreensTest {
    private lateinit var activity: TridentMainActivity

    /** Taps [id] once the screen shows it enabled. */
    private fun tap(id: Int) {
        idleMainLooperUntil(15_000) { activity.findViewById<View>(id)?.isEnabled == true }
        activity.findViewById<View>(id).performClick()
    }

    private fun type(id: Int, text: String) {
        idleMainLooperUntil { activity.findViewById<View>(id) != null }
        activity.findViewById<EditText>(id).setText(text)
    }

    /** Types [text] into the shown field whose hint reads the string [hint], as a user reading the screen finds it. */
    private fun typeInto(hint: Int, text: String) {
        fun field() = activity.window.decorView.allViews.filterIsInstance<EditText>().singleOrNull { it.isShown && it.hint?.toString() == activity.getString(hint) }
        idleMainLooperUntil { field() != null }
        field()!!.setText(text)
    }

    /** J9: sign-up from Get started creates the account on the local server, a mismatched confirmation showing its error first; the units tour follows. */
    @Test
    fun signUpFromGetStartedCreatesTheAccountOnTheServer() {
        TestServer.server
        activity = openMainActivity().get()
        tap(R.id.btnGetStartedNow)
        tap(R.id.btnConfirmCountry)
        // Terms of use: Accept asks for the acceptance box, ticked in its dialog.
        tap(R.id.btnAccept)
        idleMainLooperUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val terms = ShadowDialog.getLatestDialog() as AlertDialog
        terms.findViewById<View>(R.id.checkBox)!!.performClick()
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        tap(R.id.btnCreateAnAccount)
        // The privacy notice, research and phone warnings.
        tap(R.id.btnAccept)
        tap(R.id.btnOptIn)
        tap(R.id.btnPhoneWarningsNext)
        typeInto(R.string.firstName, "Ann")
        typeInto(R.string.lastName, "Lee")
        // The date of birth is picked: a touch opens the picker, whose OK takes its date 50 years back.
        activity.findViewById<View>(R.id.edtDateOfBirth).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        idleMainLooperUntil { activity.supportFragmentManager.findFragmentByTag("time_picker")?.view != null }
        activity.supportFragmentManager.findFragmentByTag("time_picker")!!.requireView().findViewById<View>(R.id.mdtp_ok).performClick()
        tap(R.id.btnDOBNext)

        val email = AccountTestKit.uniqueEmail("signup")
        typeInto(R.string.email, email)
        typeInto(R.string.password, "Secret-1")
        type(R.id.edtRegistrationConfirm, "Secret-2")
        tap(R.id.yes)
        tap(R.id.btnCreateAccount)
        assertEquals(activity.getString(R.string.passwordMismatchErrorMessage), activity.findViewById<EditText>(R.id.edtRegistrationConfirm).error)
        type(R.id.edtRegistrationConfirm, "Secret-1")
        tap(R.id.btnCreateAccount)
        // J69: the fixed units tour follows; the carbohydrate unit chosen there is saved.
        tap(R.id.btnUnitMeasurementNext)
        tap(R.id.servings)
        tap(R.id.btnNext)
        idleMainLooperUntil { NutritionSettings.getCarbUnit() == CarbohydrateUnit.SERVINGS }
        val account = AccountTestKit.server.accounts.getValue(email)
        assertEquals("Secret-1", account["Password"].asString)
        assertEquals("Lee", account["LastName"].asString)
        assertEquals(true, account["CrmAgreement"].asBoolean)
    }
}
