package com.valsalia.global;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls Expirable.expire(level) on each scheduled item once its delay (ms) has passed, on one
 * daemon timer thread per queue.
 */
public class ExpiryQueue {

    private final Timer timer = new Timer("ExpiryQueue", true);

    public void schedule(final Expirable item, final int level, int delay, boolean mainQueue) {
        timer.schedule(new TimerTask() {
            public void run() {
                item.expire(level);
            }
        }, Math.max(delay, 0));
    }
}
