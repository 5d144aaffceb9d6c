/*
 * Tells the stats loaders which data sources to query. Each flag method switches over the
 * constants. Example: HISTORIC_REALTIME_NOTES_AND_CHECK_FOR_EARLIER_DATA enables historic,
 * realtime, notes and the earlier-data check, but not sensor usage. Only
 * HISTORIC_AND_REALTIME_SENSOR_USAGE enables sensor usage.
 */
package com.renlalio.trident.app.ui.stats;

public enum StatsLoadMode {
    HISTORIC_ONLY,
    HISTORIC_AND_REALTIME,
    HISTORIC_AND_REALTIME_SENSOR_USAGE,
    HISTORIC_REALTIME_AND_NOTES,
    HISTORIC_NOTES_AND_LAST_REAL_TIME,
    HISTORIC_NOTES_AND_CHECK_FOR_EARLIER_DATA,
    HISTORIC_REALTIME_NOTES_AND_CHECK_FOR_EARLIER_DATA,
    HISTORIC_AND_NOTES;

    /**
     * Unlisted constants fall to default and get the check. A new constant therefore enables it
     * unless it is added to the false cases.
     */
    public boolean includesEarlierDataCheck() {
        switch (this) {
            case HISTORIC_ONLY:
            case HISTORIC_AND_REALTIME:
            case HISTORIC_AND_REALTIME_SENSOR_USAGE:
            case HISTORIC_REALTIME_AND_NOTES:
            case HISTORIC_NOTES_AND_LAST_REAL_TIME:
            case HISTORIC_AND_NOTES:
                return false;
            default:
                return true;
        }
    }

    /**
     * Returns true for every constant, including through the default branch.
     */
    public boolean includesHistoric() {
        switch (this) {
            case HISTORIC_ONLY:
            case HISTORIC_AND_REALTIME:
            case HISTORIC_AND_REALTIME_SENSOR_USAGE:
            case HISTORIC_REALTIME_AND_NOTES:
            case HISTORIC_NOTES_AND_LAST_REAL_TIME:
            case HISTORIC_NOTES_AND_CHECK_FOR_EARLIER_DATA:
            case HISTORIC_REALTIME_NOTES_AND_CHECK_FOR_EARLIER_DATA:
            case HISTORIC_AND_NOTES:
                return true;
            default:
                return true;
        }
    }

    /**
     * Only the first three constants leave notes out. HISTORIC_NOTES_AND_LAST_REAL_TIME includes
     * notes but, per includesRealtime, no realtime readings.
     */
    public boolean includesNotes() {
        switch (this) {
            case HISTORIC_ONLY:
            case HISTORIC_AND_REALTIME:
            case HISTORIC_AND_REALTIME_SENSOR_USAGE:
                return false;
            default:
                return true;
        }
    }

    public boolean includesRealtime() {
        switch (this) {
            case HISTORIC_ONLY:
            case HISTORIC_AND_REALTIME_SENSOR_USAGE:
            case HISTORIC_NOTES_AND_LAST_REAL_TIME:
            case HISTORIC_NOTES_AND_CHECK_FOR_EARLIER_DATA:
            case HISTORIC_AND_NOTES:
                return false;
            default:
                return true;
        }
    }

    public boolean includesSensorUsage() {
        switch (this) {
            case  HISTORIC_ONLY:
            case  HISTORIC_AND_REALTIME:
            case  HISTORIC_REALTIME_AND_NOTES:
            case  HISTORIC_NOTES_AND_LAST_REAL_TIME:
            case  HISTORIC_NOTES_AND_CHECK_FOR_EARLIER_DATA:
            case  HISTORIC_REALTIME_NOTES_AND_CHECK_FOR_EARLIER_DATA:
            case  HISTORIC_AND_NOTES:
                return false;
            default:
                return true;
        }
    }
}
