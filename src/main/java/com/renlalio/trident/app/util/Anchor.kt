/*
 * Three alignment positions: start, end or center.
 */
package com.renlalio.trident.app.util

enum class Anchor { Start, End, Center }
