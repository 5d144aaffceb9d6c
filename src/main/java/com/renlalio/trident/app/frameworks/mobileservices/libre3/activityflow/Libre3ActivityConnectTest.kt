/*
 * Declares an empty class that holds no state and defines no behaviour.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.activityflow

class Libre3ActivityConnectTest
