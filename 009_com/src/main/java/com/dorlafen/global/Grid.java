package com.dorlafen.global;

/**
 * Something a ResourceSweeper can hold for later: for an event it tells whether the hold is no
 * longer wanted (canHandle), whether the thing is still in use (isHeld), and takes the event when
 * the countdown ends (handleEvent).
 */
public interface Grid {
    boolean canHandle(int event);

    boolean isHeld(int event);

    void handleEvent(int event);
}
