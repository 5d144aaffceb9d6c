/*
 * Immutable triple with data-class equality and copy, covariant in all three types.
 */
package com.renlalio.trident.app.frameworks.utils

data class Tuple3<out A, out B, out C>(val _1: A, val _2: B, val _3: C)
