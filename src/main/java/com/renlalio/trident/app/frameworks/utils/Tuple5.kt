/*
 * Immutable data class holding five positional values, with generated equals, hashCode and copy.
 */
package com.renlalio.trident.app.frameworks.utils

data class Tuple5<out A, out B, out C, out D, out E>(val _1: A, val _2: B, val _3: C, val _4: D, val _5: E)
