package com.valsalia.global;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls a Releasable back after a delay, on one daemon thread.
 */
public class TaskScheduler {

    private final Timer timer = new Timer("TaskScheduler", true);

    /** After delayMillis, calls target.onTimeout(state); a high-priority task is not distinguished. */
    public void schedule(final Releasable target, final int state, int delayMillis, boolean highPriority) {
        timer.schedule(new TimerTask() {
            public void run() {
                target.onTimeout(state);
            }
        }, delayMillis);
    }
}
