/*
 * Runs a password change through a lazily built PasswordUpdateHandler. The handler flow runs on
 * the IO dispatcher, and each result is mapped to a PasswordState on a LiveEvent that the screen
 * observes. Collection is tied to viewModelScope and stops when the ViewModel is cleared.
 */
package com.renlalio.trident.app.ui.settings.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.account.PasswordUpdateHandler
import com.renlalio.trident.app.profile.form.PasswordUpdateForm
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.ui.common.LiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ChangePasswordViewModel : ViewModel() {


    private val serviceDirectory = ServiceDirectory.INSTANCE

    private val passwordUpdateHandler: PasswordUpdateHandler by lazy {
        PasswordUpdateHandler(serviceDirectory)
    }
    private val changePasswordLiveEvent: LiveEvent<PasswordState> = LiveEvent()
    val changePasswordLiveData: LiveData<PasswordState>
        get() = changePasswordLiveEvent


    fun updatePassword(passwordUpdateForm: PasswordUpdateForm) {
        // Each call starts a new collection. Repeated calls run side by side and all write to
        // changePasswordLiveEvent.
        passwordUpdateHandler.updatePassword(passwordUpdateForm)
            .flowOn(Dispatchers.IO)
            .onEach { viewState ->
                when (viewState) {
                    is PasswordUpdateHandler.PasswordUpdateResult.Loading -> {
                        // The Loading result is mapped to PasswordUpdateSuccess.
                        changePasswordLiveEvent.value = PasswordState.PasswordUpdateSuccess
                    }

                    is PasswordUpdateHandler.PasswordUpdateResult.Error -> {
                        changePasswordLiveEvent.value =
                            PasswordState.PasswordUpdateError(viewState.errorMessage, viewState.errorCode)
                    }

                    is PasswordUpdateHandler.PasswordUpdateResult.PasswordChanged -> {
                        // PasswordChanged is mapped to a new PasswordUpdateStarted instance. Any
                        // other handler result reaches the empty else and emits nothing.
                        changePasswordLiveEvent.value = PasswordState.PasswordUpdateStarted()
                    }

                    else -> {}
                }


            }
            .launchIn(viewModelScope)

    }

    /**
     * Only PasswordUpdateError carries data. Its errorCode is private, so observers can read only
     * errorMessage.
     */
    sealed class PasswordState {
        object PasswordUpdateSuccess : PasswordState()
        class PasswordUpdateStarted() : PasswordState()
        class PasswordUpdateError(val errorMessage: String, private val errorCode: Int) : PasswordState()
    }
}
