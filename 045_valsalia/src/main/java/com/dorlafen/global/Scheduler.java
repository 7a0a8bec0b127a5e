package com.dorlafen.global;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a connection's later work on one background thread: the release of a cached statement
 * plan, and the cancel of a statement past its query timeout.
 */
public final class Scheduler {
    private final Timer timer = new Timer("statement scheduler", true);

    /**
     * Runs task after interval milliseconds; with repeat, times times in all, interval
     * milliseconds apart (a count of 1 runs it once).
     */
    public void schedule(final Runnable task, final int times, int interval, boolean repeat) {
        final int runs = repeat ? Math.max(times, 1) : 1;
        long wait = Math.max(interval, 1);
        timer.schedule(new TimerTask() {
            private int done;

            public void run() {
                task.run();
                if (++done >= runs) {
                    cancel();
                }
            }
        }, wait, wait);
    }
}
