/*
 * Builds synthetic Libre 3 realtime reading events from one glucose data record and logs them for
 * inspection. addBLEReadings runs only when the record's life count equals highValue. In that case
 * it appends one MSLibre3RealtimeReadingEvent for each life count from lowValue up to, but not
 * including, highValue. Each event's life count and mg/dL value come from a fixed table keyed by
 * position, and every other field is copied from the record. The class then logs the table and the
 * whole caller-owned event list, sending each event to the print helper that matches its type. The
 * class keeps no state of its own, so all results end up in the list passed in.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3

import com.renlalio.trident.app.frameworks.core.HexDump
import com.renlalio.trident.app.frameworks.mobileservices.MSLog
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3ConnectedEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3Event
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3RealtimeReadingEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3SecuredConnectedEvent
import z0.d_2
import java.time.Instant
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

/**
 * This class tests the Libre 3 BLE sensor
 * Test methods in this class uses data provided by libre3DPCRLInterface.ABT_GlucoseData.
 */
class Libre3BLESensorTest {
    /**
     * Logs the connection fields of one event under the 1-based index that
     * printRssiCompletionEventList assigned to it.
     */
    private fun printMSLibre3ConnectedEvent(i: Int, msLibre3ConnectedEvent: MSLibre3ConnectedEvent) {
        val time = msLibre3ConnectedEvent.time
        val serialNumber = msLibre3ConnectedEvent.serialNumber
        val deviceAddress = msLibre3ConnectedEvent.deviceAddress
        val rssi = msLibre3ConnectedEvent.rssi
        MSLog.g(
            "Libre3BLESensorTest",
            "printMSLibre3ConnectedEvent rssiCompletionEventList[$i] is MSLibre3ConnectedEvent\n" +
                "time: $time\n" +
                "serialNumber: $serialNumber\n" +
                "deviceAddress: $deviceAddress\n" +
                "rssi: $rssi"
        )
    }

    /**
     * Reads every field of a realtime reading event into locals and logs them as one multi-line
     * message, with one field per line.
     */
    private fun printMSLibre3RealtimeReadingEvent(i: Int, msLibre3RealtimeReadingEvent: MSLibre3RealtimeReadingEvent) {
        val serialNumber = msLibre3RealtimeReadingEvent.serialNumber
        val lifeCount = msLibre3RealtimeReadingEvent.lifeCount
        val localTime = msLibre3RealtimeReadingEvent.localTime
        val trend = msLibre3RealtimeReadingEvent.trend
        val valueMgDl = msLibre3RealtimeReadingEvent.valueMgDl
        val rateOfChange = msLibre3RealtimeReadingEvent.rateOfChange
        val dqFlag = msLibre3RealtimeReadingEvent.dqFlag
        // The raw byte payload is turned into hex text and logged under the label fastData.
        val hexString = HexDump.getHexString(msLibre3RealtimeReadingEvent.rawData)
        val actionable = msLibre3RealtimeReadingEvent.actionable
        val sensorCondition = msLibre3RealtimeReadingEvent.sensorCondition
        val glycemicAlarm = msLibre3RealtimeReadingEvent.glycemicAlarm
        val historicLifeCount = msLibre3RealtimeReadingEvent.historicLifeCount
        val resultRange = msLibre3RealtimeReadingEvent.resultRange
        val temperatureRange = msLibre3RealtimeReadingEvent.temperatureRange
        val historicDQFlag = msLibre3RealtimeReadingEvent.historicDQFlag
        val historicValueMgDl = msLibre3RealtimeReadingEvent.historicValueMgDl
        val uncappedValueMgDl = msLibre3RealtimeReadingEvent.uncappedValueMgDl
        val uncappedHistoricValueMgDl = msLibre3RealtimeReadingEvent.uncappedHistoricValueMgDl
        val backFillInProgress = msLibre3RealtimeReadingEvent.backFillInProgress
        val projectedGlucose = msLibre3RealtimeReadingEvent.projectedGlucose
        val temperature = msLibre3RealtimeReadingEvent.temperature
        val userResultRange = msLibre3RealtimeReadingEvent.userResultRange
        val skipped = msLibre3RealtimeReadingEvent.skipped
        MSLog.g(
                "Libre3BLESensorTest",
                "printMSLibre3RealtimeReadingEvent rssiCompletionEventList[$i] is MSLibre3RealtimeReadingEvent\n" +
                        "serialNumber: $serialNumber\n" +
                        "lifeCount: $lifeCount\n" +
                        "localTime: $localTime\n" +
                        "trend: $trend\n" +
                        "valueMgDl: $valueMgDl\n" +
                        "rateOfChange: $rateOfChange\n" +
                        "dqFlag: $dqFlag\n" +
                        "fastData: $hexString\n" +
                        "actionable: $actionable\n" +
                        "sensorCondition: $sensorCondition\n" +
                        "glycemicAlarm: $glycemicAlarm\n" +
                        "historicLifeCount: $historicLifeCount\n" +
                        "resultRange: $resultRange\n" +
                        "temperatureRange: $temperatureRange\n" +
                        "historicDQFlag: $historicDQFlag\n" +
                        "historicValueMgDl: $historicValueMgDl\n" +
                        "uncappedValueMgDl: $uncappedValueMgDl\n" +
                        "uncappedHistoricValueMgDl: $uncappedHistoricValueMgDl\n" +
                        "backFillInProgress: $backFillInProgress\n" +
                        "projectedGlucose: $projectedGlucose\n" +
                        "temperature: $temperature\n" +
                        "userResultRange: $userResultRange\n" +
                        "skipped: $skipped"
        )
    }

    private fun printMSLibre3SecuredConnectedEvent(i: Int, msLibre3SecuredConnectedEvent: MSLibre3SecuredConnectedEvent) {
        val time = msLibre3SecuredConnectedEvent.time
        val serialNumber = msLibre3SecuredConnectedEvent.serialNumber
        val deviceAddress = msLibre3SecuredConnectedEvent.deviceAddress
        val rssi = msLibre3SecuredConnectedEvent.rssi
        MSLog.g(
            "Libre3BLESensorTest",
            "printMSLibre3SecuredConnectedEvent rssiCompletionEventList[$i] is MSLibre3SecuredConnectedEvent\n" +
                "time: $time\n" +
                "serialNumber: $serialNumber\n" +
                "deviceAddress: $deviceAddress\n" +
                "rssi: $rssi"
        )
    }

    /**
     * Logs the table by looking up keys 1 through size, so it expects keys to run contiguously
     * from 1; a gap would print null entries, and any key above size would be skipped. For
     * example, key 1 logs "(114, 114) to Pair(114, 114), // (114, 114)".
     */
    private fun printMap(map: Map<Int, Pair<Int, Int>>) {
        val sb = StringBuilder()
        sb.append("printMap size ${map.size}\n")
        for (i in 1..map.size) {
            sb.append("${map[i]} to Pair(${map[i]?.first}, ${map[i]?.second}), // ${map[i]}\n")
        }
        MSLog.g("Libre3BLESensorTest", sb.toString())
    }

    /**
     * Logs the list size, then each event in list order; the first type check that matches picks
     * the printer, and an event of none of the three types gets an error line instead.
     */
    private fun printRssiCompletionEventList(map: Map<Int, Pair<Int, Int>>, rssiCompletionEventList: MutableList<out MSLibre3Event>) {
        MSLog.g("Libre3BLESensorTest", "printRssiCompletionEventList size ${rssiCompletionEventList.size}")
        var i = 0
        rssiCompletionEventList.forEach {
            // The counter is incremented before it is used, so the first event is logged as index
            // 1.
            i++
            if (it is MSLibre3SecuredConnectedEvent) {
                printMSLibre3SecuredConnectedEvent(i, it)
            } else if (it is MSLibre3ConnectedEvent) {
                printMSLibre3ConnectedEvent(i, it)
            } else if (it is MSLibre3RealtimeReadingEvent) {
                printMSLibre3RealtimeReadingEvent(i, it)
            } else {
                MSLog.g("Libre3BLESensorTest", "printRssiCompletionEventList rssiCompletionEventList[$i] ERROR list item $i does not match any type")
            }
        }
    }

    /**
     * add BLE sensor readings for testing.
     * @param rssiCompletionEventList the list of readings
     * @param readingData data from the sensor
     * @param serialNumber the sensor serial number
     * @param userResultRange user result range
     * @param isWaitingForPatchStatus true if this is waiting for the patch status bit
     * @param skipped true if readings were skipped
     * @param lowValue first life count
     * @param highValue last life count
     */
    fun addBLEReadings(
        rssiCompletionEventList: MutableList<MSLibre3Event>,
        readingData: libre3DPCRLInterface.ABT_GlucoseData,
        serialNumber: String,
        userResultRange: d_2,
        isWaitingForPatchStatus: AtomicBoolean,
        skipped: Boolean,
        lowValue: Int,
        highValue: Int
    ) {
        MSLog.g("Libre3BLESensorTest", "addBLEReadings")
        MSLog.g("Libre3BLESensorTest", "addBLEReadings lowValue $lowValue highValue $highValue reading lc ${readingData.lifeCount}")

        // Table keyed by position in the range: key k is used for life count lowValue + k - 1.
        // Both parts of each pair are equal, so the substituted life count and value always match.
        // Keys run from 1 to 29, so for a range wider than 29 the later positions fall back to lc
        // for both fields.
        val searchedReadingPairs: Map<Int, Pair<Int, Int>> = mapOf(
            1 to Pair(114,114),
            2 to Pair(113,113),
            3 to Pair(112,112),
            4 to Pair(111,111),
            5 to Pair(90,90),
            6 to Pair(89,89),
            7 to Pair(88,88),
            8 to Pair(87,87),
            9 to Pair(86,86),
            10 to Pair(110,110),
            11 to Pair(109,109),
            12 to Pair(108,108),
            13 to Pair(107,107),
            14 to Pair(106,106),

            15 to Pair(95,95),
            16 to Pair(94,94),
            17 to Pair(93,93),
            18 to Pair(92,92),
            19 to Pair(91,91),

            20 to Pair(105,105),
            21 to Pair(104,104),
            22 to Pair(103,103),
            23 to Pair(102,102),
            24 to Pair(101,101),

            25 to Pair(100,100),
            26 to Pair(99,99),
            27 to Pair(98,98),
            28 to Pair(97,97),
            29 to Pair(96,96),
        )

        // For any record whose life count differs from highValue, the call adds nothing and logs
        // only the two lines above.
        if (readingData.lifeCount == highValue) {
            // One instant is captured for the whole batch, and each localTime is offset from it by
            // (highValue - lifeCount) * 10 ms. With highValue 130 and a table life count of 90,
            // that gives 400 ms before startTime.
            val startTime = Instant.now()
            // The range is half-open, so highValue itself gets no event, and if lowValue >=
            // highValue no events are added.
            for (lc in lowValue until highValue) {
                // Converts lc to its table position; for example, lowValue 100 and lc 104 give key
                // 5, pair (90, 90), so the event carries life count 90 and value 90.
                val lifeCount = searchedReadingPairs[lc-lowValue+1]?.first ?: lc
                // The fields after valueMgDl are copied unchanged from readingData for every
                // event. The dqError codes are widened to Int, actionableStatus becomes true only
                // when it equals 1, and the skipped argument is true if the shared
                // isWaitingForPatchStatus flag is set at call time or skipped was passed as true.
                rssiCompletionEventList.add(MSLibre3RealtimeReadingEvent(
                    serialNumber, // serialNumber
                    lifeCount, // lifecount
                    Date.from(startTime.minusMillis((highValue-lifeCount)*10L)),  // localtime
                    searchedReadingPairs[lc-lowValue+1]?.second ?: lc, // valueMgDl
                    readingData.trend,
                    readingData.rateOfChange,
                    readingData.dqError.toInt(),
                    readingData.actionableStatus == 1,
                    readingData.sensorCondition,
                    readingData.glycemicAlarmStatus,
                    readingData.historicalLifeCount,
                    readingData.historicalReading,
                    readingData.historicalReadingDQError.toInt(),
                    readingData.resultRangeStatus,
                    readingData.temperatureStatus,
                    readingData.temperature,
                    readingData.projectedGlucose,
                    readingData.fastData,
                    readingData.uncappedCurrentMgDl,
                    readingData.uncappedHistoricMgDl,
                    isWaitingForPatchStatus.get() || skipped,
                    userResultRange.b(),
                    true
                ))
            }

            // Logging runs after all events are appended, and the list print also includes any
            // events the caller had already put in the list.
            printMap(searchedReadingPairs)
            printRssiCompletionEventList(searchedReadingPairs, rssiCompletionEventList)
        }
    }
}
