/*
 * Schedules one-shot delayed callbacks. Timeout wraps a client and a parameter in a Timer and puts
 * it on a static DelayQueue. A single background thread, started once by initTimer, takes each due
 * Timer and runs its fire method on a cached thread pool, or posts it to the main looper.
 * initTimer must be called before Timeout, otherwise Timeout throws IllegalStateException.
 * terminateTimer only sets a flag that the loop checks between takes, so the thread stops only
 * after it takes one more timer.
 */
package com.renlalio.trident.app.frameworks.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppTimer {


    public static final String MSG_EVENT_TIMEOUT = "EventTimeout";
    public static final String NAME_BLE_EVENT_TIMER = "ble.EventTimer";

    /**
     * The DelayQueue holds each Timer until its getDelay is zero or less, and keeps them ordered
     * by Timer.compareTo, which means earliest end time first.
     */
    private static BlockingQueue<Timer> sQueue = new DelayQueue<>();
    private static Thread sTimerThread = null;
    private final static Object syncObject = new Object();
    private static boolean isTerminated;
    private static PowerManager mPwrMgr;
    private static PowerManager.WakeLock mWakeLock;
    private static boolean isAwake;
    private static ExecutorService mExecutors;

    static {
        mExecutors = Executors.newCachedThreadPool();
    }

    /**
     * Convenience form: the callback runs on the thread pool, and an interrupt while queuing is
     * rethrown as an unchecked RuntimeException.
     */
    public synchronized static Timer Timeout(long timeout, Object paramObject, ITimedClient client) {
        try {
            return AppTimer.Timeout(timeout, paramObject, client, false);

        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A cancelled timer that the loop has already taken still does nothing, because fire checks
     * the alive flag that cancel clears.
     */
    private void cancelTimer(Timer timer) {
        synchronized (syncObject) {
            timer.cancel();
            sQueue.remove(timer);
        }
    }

    private static void executeTimer() throws InterruptedException {
        try {
            // take blocks this thread until the head timer's delay has expired.
            Timer timer = sQueue.take();
            if (!timer.isOnUiThread()) {
                mExecutors.execute(new FireTimer(timer));
            } else {
                // A new main-looper Handler is created for each timer that asks for the UI thread.
                new Handler(Looper.getMainLooper()).post(new FireTimer(timer));
            }
        } catch (InterruptedException e) {
            String message = e.getMessage();
            throw e;
        }
    }

    public static void initTimer(Context context) {
        synchronized (syncObject) {
            // Checked under syncObject so repeated calls start only one loop thread.
            if (sTimerThread == null) {
                startTimerThread(context);
            }
        }
    }

    private static void startTimerThread(Context context) {
        sTimerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isTerminated != true) {
                    try {
                        executeTimer();
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop thread by throwing, so no later timers fire.
                        throw new RuntimeException(e);
                    }
                }
            }
        });
        sTimerThread.setName(NAME_BLE_EVENT_TIMER);
        sTimerThread.start();
    }

    public static void terminateTimer()
    {
        isTerminated = true;
    }

    /**
     * The timer's end is the AppClock time plus timeout; for example, with AppClock at 1000 ms and
     * a timeout of 5000, the end is 6000 ms on the app clock. Keep the returned Timer if you need
     * to cancel it.
     */
    public synchronized static Timer Timeout(long timeout, Object paramObject, ITimedClient client, boolean isUIThread) throws InterruptedException {
        synchronized (syncObject) {
            if (sTimerThread == null) {
                throw new IllegalStateException();
            }

            Timer timer = new Timer(client, paramObject, timeout, isUIThread);
            try {
                // The DelayQueue is unbounded, so put does not wait for space.
                sQueue.put(timer);
            } catch (InterruptedException e) {

                String message = e.getMessage();

                throw e;
            }
            return timer;
        }
    }

    private static class FireTimer implements Runnable {
        private Timer timer;

        public FireTimer(Timer timer) {
            this.timer = timer;
        }

        @Override
        public void run() {
            timer.fire();
        }
    }
}
