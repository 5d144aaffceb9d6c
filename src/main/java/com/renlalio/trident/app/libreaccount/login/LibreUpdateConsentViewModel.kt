/*
 * Sends a consent update through UpdateConsentHandler's flow, with the upstream on IO, and
 * translates each emitted ConsentResult into a one-shot ConsentEvent. Loading maps to
 * ConsentPending, and Error maps to ConsentFailed carrying the handler's message. ConsentSuccess
 * maps to ConsentSucceeded with its integer. A result of any other type emits nothing.
 */
package com.renlalio.trident.app.libreaccount.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.account.UpdateConsentHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class LibreUpdateConsentViewModel : ViewModel() {
    private val serviceDirectory: ServiceDirectory = ServiceDirectory.INSTANCE
    private val consentHandler: UpdateConsentHandler by lazy { UpdateConsentHandler(serviceDirectory) }
    private val isConsentEvent = LiveEvent<ConsentEvent>()
    val consentLiveEvent: LiveData<ConsentEvent>
        get() = isConsentEvent

    sealed class ConsentEvent {
        object ConsentPending : ConsentEvent()
        class ConsentSucceeded(private val consentSuccess: Int) : ConsentEvent()
        class ConsentFailed(val errorMessage: String) : ConsentEvent()
    }

    /**
     * consentType is passed to the handler unchanged. Each call starts its own collection, which
     * is bound to viewModelScope.
     */
    fun updateConsentRequest(consentType: String) {
        consentHandler
                .consent(consentType)
                .flowOn(Dispatchers.IO)
                .onEach { result ->
                    if (result == UpdateConsentHandler.ConsentResult.Loading) {
                        isConsentEvent.value = ConsentEvent.ConsentPending
                    } else if (result is UpdateConsentHandler.ConsentResult.Error) {
                        isConsentEvent.value = ConsentEvent.ConsentFailed(result.errorMessage)
                    } else if (result is UpdateConsentHandler.ConsentResult.ConsentSuccess) {
                        isConsentEvent.value = ConsentEvent.ConsentSucceeded(result.consentSuccess)
                    }
                }.launchIn(viewModelScope)
    }

}
