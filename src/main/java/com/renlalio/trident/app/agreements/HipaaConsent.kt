/*
 * Holds a nullable flag recording whether HIPAA consent was accepted.
 */
package com.renlalio.trident.app.agreements

class HipaaConsent(val hipaaAccepted: Boolean?)
