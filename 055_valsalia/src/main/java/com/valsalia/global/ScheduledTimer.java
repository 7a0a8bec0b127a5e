package com.valsalia.global;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs listeners' events after a delay, once or again every delay, on one daemon thread.
 */
public class ScheduledTimer {
    private final Timer timer = new Timer("scheduled timer", true);

    public void schedule(TimerListener listener, int event, int delay, boolean repeat) {
        TimerTask task = new TimerTask() {
            public void run() {
                listener.onTimer(event);
            }
        };
        if (repeat)
            timer.schedule(task, Math.max(delay, 1), Math.max(delay, 1));
        else
            timer.schedule(task, Math.max(delay, 0));
    }
}
