/*
 * Immutable single-value holder with data-class equality and a covariant type.
 */
package com.renlalio.trident.app.frameworks.utils

data class Tuple1<out A>(val _1: A)
