package io.common.util.math.rounding

import kotlin.math.floor
import kotlin.math.pow

/**
 * Rounds to the given number of decimals, halves upward. For example, 2.45.roundTo(1) is 2.5 and
 * 123.5.roundTo(0) is 124.0. NaN stays NaN.
 */
fun Double.roundTo(decimals: Int): Double {
    val factor = 10.0.pow(decimals)
    return floor(this * factor + 0.5) / factor
}
