/*
 * Orders GlucoseReadingEntity items by ascending lifeCount; elements of any other type fail the
 * cast while being compared.
 */
package com.renlalio.trident.app.database

import com.renlalio.trident.app.entities.GlucoseReadingEntity

class LifeCountComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as GlucoseReadingEntity).lifeCount, (b as GlucoseReadingEntity).lifeCount)
    }
}
