/*
 * Merges boolean observables into one that emits whether all, or any, of their latest values are
 * true.
 */
package com.renlalio.trident.app.util.combine

import io.reactivex.Observable

import org.apache.commons.lang3.ArrayUtils

object BooleanCombiner {

    private fun allTrue(sourceValues: Array<out Any?>): Boolean = !ArrayUtils.contains(sourceValues, false)

    private fun anyTrue(sourceValues: Array<out Any?>): Boolean = ArrayUtils.contains(sourceValues, true)

    /**
     * Nothing is emitted until every source has emitted at least once.
     */
    fun all(vararg sources: Observable<Boolean>): Observable<Boolean> = Observable.combineLatest(sources.toList()) { allTrue(it) }

    fun any(vararg sources: Observable<Boolean>): Observable<Boolean> = Observable.combineLatest(sources.toList()) { anyTrue(it) }
}
