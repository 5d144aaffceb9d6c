package com.renlalio.trident.app.frameworks.core;

import java.security.InvalidParameterException;
import java.time.Instant;
import java.util.Date;

public class AppClock {
    private final static int MILLISECONDS_PER_SECOND = 1000;
    private static long m_startPointMs;
    private static double m_clockAcceleration;
    private static Instant m_accelerationPoint;

    /**
     * Get current time in milliseconds
     *
     * @return current time in milliseconds
     */
    public static long currentTimeMillis() {
        return AppClock.getCurrentTime().getTime();
    }

    /**
     * Get current time in seconds
     *
     * @return current time in seconds
     */
    public static long currentTimeSeconds() {
        // Integer division truncates, so 1999 ms gives 1 second.
        return AppClock.getCurrentTime().getTime() / MILLISECONDS_PER_SECOND;
    }

    /**
     * Return the time dilation factor. A value of x means the clock is running x times faster than the system clock.
     *
     * @return the time dilation factor
     */
    public static synchronized double getAcceleration() {
        return m_clockAcceleration;
    }

    /**
     * Return the current time. If there is a time dilation factor set, the difference in
     * time is magnified by that set factor(m_clockAcceleration)
     *
     * @return the current time
     */
    public static synchronized Date getCurrentTime() {
        Date rtnValue;
        Instant nowI = Instant.now();

        // A zero factor or an unset recalibration point makes the clock follow the system clock
        // unchanged.
        if ((m_clockAcceleration != 0) && (m_accelerationPoint != null)) {

            // Elapsed real time since the recalibration point is scaled. With factor 10, 5 s of
            // real time after the point moves app time 50 s past it.
            long sysDiff = nowI.toEpochMilli() - m_startPointMs;
            // The cast truncates toward zero. Factors below 1, including negative ones, slow the
            // clock or run it backwards.
            long appDiff = (long) (sysDiff * m_clockAcceleration);

            Instant retVal = Instant.ofEpochMilli(m_startPointMs + appDiff);
            rtnValue = Date.from(retVal);
        } else {
            rtnValue = Date.from(nowI);
        }

        return rtnValue;
    }

    /**
     * Set the time dilation factor and recalibrate clock to the current point in time.
     */
    public static synchronized void setAcceleration(double speedMultiplier) {
        //The recalibration point-in-time is 'now'
        setAcceleration(speedMultiplier, Instant.now());
    }

    /**
     * Set the time dilation factor and recalibrate clock to the given 'now'.
     */
    public static synchronized void setAcceleration(double speedMultiplier, Date recalibrationDateAndTime) {
        setAcceleration(speedMultiplier, Instant.ofEpochMilli(recalibrationDateAndTime.getTime()));
    }

    /**
     * Set the time dilation factor and recalibrate clock to the given 'now'.
     */
    public static synchronized void setAcceleration(double speedMultiplier, Instant recalibrationDateAndTime) {
        String message = "setAcceleration ";
        message += speedMultiplier;

        // Only update and restore the clock if there is a change in the multiplier
        if (m_clockAcceleration == speedMultiplier)
            return;
            // check for an out of range multiplier
        else if (speedMultiplier > 60) {
            throw new InvalidParameterException();
        }

        m_clockAcceleration = speedMultiplier;
        m_accelerationPoint = recalibrationDateAndTime;
        // The given time becomes the base for later reads. A past recalibration time makes the app
        // clock jump ahead immediately by the scaled gap.
        m_startPointMs = m_accelerationPoint.toEpochMilli();
    }
}
