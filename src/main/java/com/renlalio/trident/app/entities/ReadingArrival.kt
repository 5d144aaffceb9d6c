package com.renlalio.trident.app.entities

/// 
/// Event sub-types for each reading that has arrived
/// 
enum class ReadingArrival(val rawValue: Int) {
    /// <summary>
    /// First reading in sequence after a time change
    /// </summary>
    firstAfterTimeChange(0),
    /// <summary>
    /// First reading in sequence after activation
    /// </summary>
    firstAfterActivation(1),
    /// <summary>
    /// Readings received in real time
    /// </summary>
    receivedInRealtime(2)
}
