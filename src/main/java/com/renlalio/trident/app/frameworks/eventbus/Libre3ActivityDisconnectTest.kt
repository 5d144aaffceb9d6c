/*
 * Declares an empty class with no members or behavior.
 */
package com.renlalio.trident.app.frameworks.eventbus

class Libre3ActivityDisconnectTest
