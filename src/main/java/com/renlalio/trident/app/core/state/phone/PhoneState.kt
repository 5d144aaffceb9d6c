/*
 * Process-wide singleton holding one enable flag each for the BLE and DND phone services; both
 * start as DISABLE, setPhoneState writes the flag for the given service and getPhoneServiceState
 * reads it back.
 */
package com.renlalio.trident.app.core.state.phone

object PhoneState {
    private var phoneService = PhoneService.BLE
    private var phoneBleServiceState = PhoneServiceState.DISABLE
    private var phoneDndServiceState = PhoneServiceState.DISABLE

    enum class PhoneServiceState {
        ENABLE,
        DISABLE
    }

    enum class PhoneService(val rawValue: Int){
        BLE(0),
        DND(1)
    }

    fun getPhoneServiceState(phoneService: PhoneService): PhoneServiceState =
        when(phoneService){
            // Any service other than BLE reads the DND flag.
            PhoneState.PhoneService.BLE -> phoneBleServiceState
            else -> phoneDndServiceState
        }

    fun setPhoneState(phoneService: PhoneService, phoneServiceState: PhoneServiceState){
        this.phoneService = phoneService
        if (phoneService == PhoneService.BLE) {
            phoneBleServiceState = phoneServiceState
        } else {
            phoneDndServiceState = phoneServiceState
        }
    }
}
