/*
 * Formats one byte as two lowercase hex digits; for example, 10 becomes "0a".
 */
package com.renlalio.trident.app.database

private object HexByteStringMapperCopy : (Byte) -> CharSequence {
    override operator fun invoke(it: Byte): CharSequence {
        return "%02x".format(it)
    }

}
