/*
 * Open intermediate type grouping sensor events under the database event base.
 */
package com.renlalio.trident.app.events

open class SensorEvent: DbEvent() {
}
