/*
 * Carries a nullable application status; its debug text is built once at construction and names
 * the runtime subclass, not this class.
 */
package com.renlalio.trident.app.core.AppCoreEvents

import com.renlalio.trident.app.core.state.application.ApplicationStatus

open class ACApplicationStateChangeEvent(val applicationStatus: ApplicationStatus?): ACEvent() {
    override var debugDescription:String = "\n \t Name: ${this.javaClass.simpleName} \n \t Type: ${this.javaClass.simpleName} \n \t App Status: ${this.applicationStatus} \n"
}
