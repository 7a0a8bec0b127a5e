package com.dorlafen.global;

import java.util.Timer;
import java.util.TimerTask;

/** Runs tasks later, once or every so often, on one background thread. */
public final class Scheduler {
    private final Timer timer = new Timer("driver scheduler", true);

    /**
     * Runs task after delay milliseconds; with repeat, again every period times the delay (a
     * period of 1 or less runs it once).
     */
    public void schedule(final Runnable task, int period, int delay, boolean repeat) {
        TimerTask t = new TimerTask() {
            public void run() {
                task.run();
            }
        };
        long wait = Math.max(delay, 1);
        if (repeat && period > 1) {
            timer.schedule(t, wait, wait * period);
        } else {
            timer.schedule(t, wait);
        }
    }

    public void cancel() {
        timer.cancel();
    }
}
