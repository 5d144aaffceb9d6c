/*
 * Handles the sign-out flow started by declinePrivacyNotice: an Error or SignedOut result runs the
 * ViewModel's signOut and posts LandingScreenEvent to the privacy-notice events, and any other
 * result is ignored.
 */
package com.renlalio.trident.app.agreements.viewmodel

import com.renlalio.trident.app.account.SignOutHandler.SignOutResult
import kotlinx.coroutines.flow.FlowCollector

class DeclinePrivacyNoticeCollector(
    private val viewModel: AgreementsViewModel
) : FlowCollector<SignOutResult> {
    override suspend fun emit(value: SignOutResult) {
        when (value) {
            is SignOutResult.Error, is SignOutResult.SignedOut -> {
                viewModel.signOut()
                viewModel.privacyNoticeAcceptanceLiveEvent.postValue(
                    AgreementsViewModel.PrivacyNoticeEvent.LandingScreenEvent
                )
            }
            else -> {}
        }
    }
}
