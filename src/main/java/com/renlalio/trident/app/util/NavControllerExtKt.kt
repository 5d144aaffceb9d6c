/*
 * Thin inline wrappers that forward to NavController's own navigate and popBackStack overloads,
 * giving callers named entry points with optional arguments.
 */
package com.renlalio.trident.app.util

import android.net.Uri
import android.os.Bundle
import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions

inline fun NavController.navigateByAction(
    actionId: Int,
    args: Bundle? = null,
    navOptions: NavOptions? = null
) = navigate(actionId,args,navOptions)

inline fun NavController.navigateToDeepLink(deepLink: Uri, navOptions: NavOptions? = null) = navigate(deepLink, navOptions)

/**
 * Forwards the action id and its arguments bundle, while the nav options stay null.
 */
inline fun NavController.navigateWithDirections(directions: NavDirections) = navigateByAction(directions.actionId, directions.arguments)

inline fun NavController.popBackStack() = NavigationUtil.TAG.let { tag -> popBackStack() }

/**
 * Pops down to destinationId, also removing it when inclusive is true, and returns the Boolean
 * from NavController's popBackStack.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun NavController.popBackStackTo(@IdRes destinationId: Int, inclusive: Boolean) = NavigationUtil.TAG.let { tag -> popBackStack(destinationId, inclusive) }
