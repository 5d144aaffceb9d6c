/*
 * Holds small view helpers and a dialog that asks for an email address for a password reset. The
 * dialog prefills the field, passes the typed text to the caller's callback from the positive
 * button, and keeps that button enabled only while the text is not blank through an RxBinding
 * subscription. That subscription is kept in one field shared by the whole object, and both
 * buttons dispose it before dismissing.
 */
package com.renlalio.trident.app.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.freestylelibre3.app.gb.R
import com.google.android.material.textfield.TextInputEditText
import com.trello.rxlifecycle2.android.RxLifecycleAndroid
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Job
import org.apache.commons.lang3.StringUtils
import java.util.Locale
import java.util.function.Consumer

object PasswordResetDialog {
    /**
     * Assigned only when the positive button is found, and replaced by each later such call; the
     * isInitialized checks cover clicks before any assignment.
     */
    private lateinit var emailDisposable: Disposable

    @JvmStatic
    fun forEachChild(view: View, consumer: Consumer<in View>) {
        // Only direct children are visited, and a view that is not a group gets no calls.
        if (view !is ViewGroup)
            return
        for (i in 0 until view.childCount) {
            consumer.accept(view.getChildAt(i))
        }
    }

    @JvmStatic
    fun hideView(view: View?): Job = CoroutineUtils.Jobs.createJob {
        view?.visibility = View.GONE
    }

    @JvmStatic
    fun showView(view: View?): Job = CoroutineUtils.Jobs.createJob {
        view?.visibility = View.VISIBLE
    }

    fun showPasswordResetDialog(
        context: Context,
        emailId: String,
        onSubmitClick: (String) -> Unit
    ) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.account_email_field_dialog, null)
        val edtEmail = contentView.findViewById<TextInputEditText>(R.id.edtForgotPasswordEmail)!!
        val alertDialog = context.showAlertDialog {
            setMessage(R.string.passwordResetMessage)
            setView(contentView)
            setPositiveButton(
                context.getString(R.string.done).uppercase(Locale.getDefault())
            ) { dialogInterface, _ ->
                onSubmitClick.invoke(edtEmail.text.toString())
                // Disposing stops the enable-state updates once the dialog is closing.
                if (::emailDisposable.isInitialized) emailDisposable.dispose()
                dialogInterface.dismiss()
            }
            setNegativeButton(
                context.getString(R.string.cancel).uppercase(Locale.getDefault())
            ) { dialogInterface, _ ->
                if (::emailDisposable.isInitialized) emailDisposable.dispose()
                dialogInterface.dismiss()
            }
        }
        edtEmail.apply {
            setText(emailId)
            // Puts the cursor after the prefilled address.
            setSelection(emailId.length)
        }
        // button1 is the platform id of the positive button, looked up on the dialog returned
        // above.
        val btnDone = alertDialog.findViewById<Button>(android.R.id.button1)
        val email = RxTextView.textChanges(edtEmail)
            .map { StringUtils.isNotBlank(it) }
        // textChanges emits the current text on subscribe, so a blank prefill starts with the
        // button disabled.
        if (btnDone != null) {
            // bindView ends the stream when the button is detached from its window.
            emailDisposable = email
                .compose(RxLifecycleAndroid.bindView(btnDone))
                .subscribe {
                    btnDone.isEnabled = it
                }
        }

    }
}
