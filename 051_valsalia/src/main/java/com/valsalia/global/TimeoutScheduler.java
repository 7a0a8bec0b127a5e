package com.valsalia.global;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls a listener's onTimeout with the given reason after a delay in milliseconds, on one
 * background daemon thread.
 */
public class TimeoutScheduler {

    private final Timer timer = new Timer("timeout-scheduler", true);

    public void schedule(final TimeoutListener listener, final int reason, int delayMillis) {
        timer.schedule(new TimerTask() {
            public void run() {
                listener.onTimeout(reason);
            }
        }, Math.max(0, delayMillis));
    }
}
