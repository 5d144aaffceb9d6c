/*
 * Bundles two flags, three counters and a Long duration as an immutable data-class value.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3

data class Libre3NfcStats(
  val connect: Boolean,
  val close: Boolean,
  val transceiveSuccess: Int,
  val transceiveWrongLength: Int,
  val transceiveFail: Int,
  val durationMillis: Long,
)
