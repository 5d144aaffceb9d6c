/*
 * Two helpers for testing against nav_graph. recordingNavController builds a controller whose
 * fragment navigator only creates destinations, so no screen is shown. openScreen instead hosts
 * the real graph in a NavHostFragment. Before setting that graph, it rewires the start
 * destinations so the requested screen opens first. findDeep locates that screen even inside
 * nested graphs.
 */
package com.renlalio.trident.app

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavHostController
import androidx.navigation.Navigator
import androidx.navigation.NavigatorProvider
import androidx.navigation.fragment.NavHostFragment
import com.freestylelibre3.app.gb.R
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/** A NavController on the app's graph that only records where it goes, without showing screens. */
fun recordingNavController(context: Context): NavHostController = NavHostController(context).apply {
    // A fresh provider replaces the default one, so only the graph navigator and the recording
    // navigator are registered. setGraph comes after this because inflating nav_graph looks up a
    // navigator for each node's type.
    navigatorProvider = NavigatorProvider().apply {
        addNavigator(NavGraphNavigator(this))
        addNavigator("fragment", RecordingNavigator())
    }
    setGraph(R.navigation.nav_graph)
}

@Navigator.Name("fragment")
private class RecordingNavigator : Navigator<NavDestination>() {
    override fun createDestination() = NavDestination(this)
}

/**
 * Opens [destinationId] of the app's graph in a NavHostFragment, with [args]; returns the host and
 * whatever the screens threw on the way.
 */
fun openScreen(destinationId: Int, args: Bundle? = null): Pair<NavHostFragment, Throwable?> {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    val host = NavHostFragment()
    activity.supportFragmentManager.beginTransaction()
        .add(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow()
    val graph = host.navController.navInflater.inflate(R.navigation.nav_graph)
    // Walks up from the target, making each enclosing graph start at the node beneath it. For
    // example, a screen inside a nested graph becomes that graph's start, and the nested graph
    // becomes the root's start, so setGraph lands directly on destinationId.
    var node: NavDestination = graph.findDeep(destinationId)!!
    while (node.parent != null) {
        node.parent!!.setStartDestination(node.id)
        node = node.parent!!
    }
    // Any exception from setGraph, or from work run while the main looper idles, is returned as
    // the second value instead of failing the call.
    val failure = runCatching {
        host.navController.setGraph(graph, args)
        ShadowLooper.idleMainLooper()
    }.exceptionOrNull()
    return host to failure
}

/**
 * Checks this graph's own nodes first, then recurses into each child graph and returns the first
 * match, or null if no graph holds the id.
 */
private fun NavGraph.findDeep(id: Int): NavDestination? =
    findNode(id) ?: asSequence().filterIsInstance<NavGraph>().mapNotNull { it.findDeep(id) }.firstOrNull()
