package com.valsalia.global;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Closes idle objects after a delay, on one background thread of its own.
 */
public class CloseScheduler {
    private final Timer timer = new Timer("delayed close", true);

    /** After delay milliseconds, closes the object if it is then idle in the given status. */
    public void schedule(IdleCloseable object, int status, int delay, boolean mainQueue) {
        timer.schedule(new TimerTask() {
            public void run() {
                object.closeIfIdle(status);
            }
        }, Math.max(delay, 0));
    }
}
