/*
 * Pairs a case number with its access code as two immutable strings.
 */
package com.renlalio.trident.app.help

class CaseCredentials(val caseNumber: String, val accessCode: String)
