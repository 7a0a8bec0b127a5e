package com.valsalia.global;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs delayed close requests on one daemon timer thread.
 */
public class Scheduler {
    private final Timer timer = new Timer("valsalia-scheduler", true);

    /**
     * After delay milliseconds, calls target.closeIfIdle(type). The shared flag tells which of
     * the callers' schedulers this is; every request here runs the same way.
     */
    public void schedule(final IdleCloseable target, final int type, int delay, boolean shared) {
        timer.schedule(new TimerTask() {
            public void run() {
                target.closeIfIdle(type);
            }
        }, Math.max(delay, 0));
    }
}
