/*
 * Wraps a phone state; the debug text captures it at construction and does not follow later
 * reassignment of phoneState.
 */
package com.renlalio.trident.app.core.AppCoreEvents

import com.renlalio.trident.app.core.state.phone.PhoneState

class ACPhoneStateChangeEvent(var phoneState: PhoneState) : ACEvent() {

	override var debugDescription:String = "\n \t Name: ${ACPhoneStateChangeEvent::class.java.simpleName} \n \tType: ${ACPhoneStateChangeEvent::class.java.simpleName} \n \tPhoneState: $phoneState\n"
}
