/*
 * Insulin categories; the builder fills in dose data only for RapidActing and LongActing.
 */
package com.renlalio.trident.app.upload.model

enum class InsulinType{
    Unknown,
    RapidActing,
    LongActing,
    Other
}
