/*
 * Immutable data class holding four positional values, with generated equals, hashCode and copy.
 */
package com.renlalio.trident.app.frameworks.utils

data class Tuple4<out A, out B, out C, out D>(val _1: A, val _2: B, val _3: C, val _4: D)
