/*
 * Declares an empty class in this package, with no members or behaviour.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3

class Libre3SensorInitParamTest
