/*
 * Implements StringProvider by passing each resource lookup to the wrapped Android Context's
 * getString.
 */
package com.renlalio.trident.app.ui.common

import android.content.Context
import androidx.annotation.StringRes

class ContextStringProvider(private val context: Context): StringProvider {

   override fun getString(@StringRes stringRes: Int): String {
       return context.getString(stringRes)
   }
}
