package com.renlalio.trident.app.stats;

/**
 * Selects how TimeRange returns its times: LOCAL keeps each value's own zone, and both other modes
 * convert values to UTC.
 */
public enum ZoneMode {
    UTC, UTC_AS_LOCAL, LOCAL
}
