package com.valsalia.global;

/**
 * Told by a ScheduledTimer that the delay of an event it scheduled has passed.
 */
public interface TimerListener {
    void onTimer(int event);
}
