package com.renlalio.trident.app.views.charts

// Options for chart configurations
enum class ChartOption {
	/**
	 * Declaration order sets ordinal(), so reordering these changes ordinal() and compareTo
	 * results.
	 */
	LOCAL_TIME,
	SHOWS_ALL_REALTIME,
	SHOWS_LATEST_REALTIME_CONNECTED_TO_HISTORIC,
	TOUCH_SUPPORT,
	HIGHLIGHT_LINE_FOR_NOTES,
	HIGHLIGHT_LINE_FOR_REALTIME,
	BREAK_FOR_DAYLIGHT_SAVING,
	PLOT_TO_END_OF_DAY,
	RANGE_HOURS_12,
	SHOWS_LAST_SCAN_TIME,
	SHOWS_ALARM_THRESHOLD,
	SHOWS_ALARM_NOTES,
	SHOWS_REALTIME_CONNECTED_NOTES,
	// Put a mark on the xAxis every 3 hours
	MARK_EVERY_3_HOURS,
	// Put a mark on the xAxis every 6 hours
	MARK_EVERY_6_HOURS,
}
