/*
 * Exposes the PhoneState object through a property only this object can reassign, and forwards
 * service state changes to it.
 */
package com.renlalio.trident.app.core.managers

import com.renlalio.trident.app.core.state.phone.PhoneState

object PhoneStateManager {

    var phoneState = PhoneState
        private set

    fun setPhoneState(phoneService: PhoneState.PhoneService, phoneServiceState: PhoneState.PhoneServiceState) {
        phoneState.setPhoneState(phoneService, phoneServiceState)
    }

}
