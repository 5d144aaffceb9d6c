package com.renlalio.trident.app.entities

import com.renlalio.trident.app.alarms.detection.AlarmType
import com.renlalio.trident.app.realm.Persisted
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.time.ZonedDateTime
import java.util.Date

/**
 * Each new instance evaluates the timestamp default, taking the current instant. The zone does not
 * change the epoch millis. alarmType is stored as the enum's raw int.
 */
@Persisted
open class AlarmDetailEntity(
    @PrimaryKey var id: Int = 1,
    var lifeCount: Int = 0,
    var recordNumber: Long = 0,
    var timestampUTC: Date = Date(ZonedDateTime.now().toInstant().toEpochMilli()),
    var alarmType: Int = AlarmType.ALARM_LOW.rawValue,
    var isCleared: Boolean = false,
    var isDismissed: Boolean = false,
    var isInEpisode: Boolean = false,
    var isPresented: Boolean = false,
    var isUserCleared: Boolean = false,
    var isUserDismissed: Boolean = false,
    var isAutoDismissed: Boolean = false,
    var repeatCount: Int = 0,
    var alarmRemoveFlag: Int = 0,
    var episodeFlag: Int = 0,
) : RealmObject()
