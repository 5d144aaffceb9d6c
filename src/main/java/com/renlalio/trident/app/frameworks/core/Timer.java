/*
 * A one-shot Delayed entry for AppTimer's queue. Its end time is fixed at construction on the
 * AppClock, and getDelay measures the time left against that clock, scaled by its acceleration.
 * fire and cancel share mLock and the alive flag, so the client is called at most once, and never
 * after a cancel has taken effect.
 */
package com.renlalio.trident.app.frameworks.core;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class Timer implements Delayed {

    /**
     * True until the timer fires or is cancelled.
     */
    private Boolean mIsAlive = true;

    private final long mEnd;
    private final Object mParamObject;
    private final long mTimeout;
    private final Object mLock = new Object();
    private ITimedClient mClient;
    private Boolean mOnUiThread = false;

    public Timer(ITimedClient receiver, Object paramObject, long timeout, boolean isRunnableREquired) {
        // Both mEnd and every delay measured from it use AppClock time, not system time.
        mEnd = AppClock.currentTimeMillis() + timeout;
        mClient = receiver;
        mParamObject = paramObject;
        mTimeout = timeout;
        mOnUiThread = isRunnableREquired;
    }

    public void cancel() {
        synchronized (mLock) {
            mIsAlive = false;
        }
    }

    public final void fire() {
        ITimedClient receiver = null;
        synchronized (mLock) {
            // The alive flag is cleared under the lock before the callback runs, so concurrent
            // calls to fire deliver only once.
            if (mIsAlive == true) {
                if (mClient != null) {
                    mIsAlive = false;
                    receiver = mClient;
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        // The callback runs after mLock has been released, so a slow client does not hold other
        // threads waiting to cancel.
        receiver.OnTimeout(mParamObject);
        mClient = null;
    }

    @Override
    public long getDelay(TimeUnit unit) {

        long retValue;
        double scale = AppClock.getAcceleration();
        // Normal case
        retValue = mEnd - AppClock.currentTimeMillis();

        // Timer sped up?
        if (scale > 0.0) {
            // Time left on the app clock is turned into real time; for example, with acceleration
            // 2 and 10000 app ms left, the delay is 5000 ms. An acceleration of zero or less
            // leaves the delay unscaled.
            retValue = (long) (retValue / scale);
        }
        return unit.convert(retValue, TimeUnit.MILLISECONDS);
    }

    public long getRemainingTime() {
        // Returns -1 once the timer has fired or been cancelled; otherwise it returns unscaled
        // app-clock milliseconds, which may be negative once the end time has passed.
        long retVal = -1;

        if (mIsAlive == true) {
            retVal = mEnd - AppClock.currentTimeMillis();
        }

        return retVal;
    }

    public long getTimeout() {
        return mTimeout;
    }

    public boolean isOnUiThread() {
        boolean isOnRunnableThread = false;
        isOnRunnableThread = mOnUiThread;
        return isOnRunnableThread;
    }

    @Override
    public int compareTo(Delayed d) {
        // Assumes that only Timers share the queue; timers with the same end time compare as
        // equal.
        Timer that = (Timer) d;
        if (this.mEnd < that.mEnd) return -1;
        if (this.mEnd > that.mEnd) return 1;
        return 0;
    }
}
