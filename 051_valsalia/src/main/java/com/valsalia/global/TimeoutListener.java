package com.valsalia.global;

/**
 * Told by TimeoutScheduler when its scheduled time has passed.
 */
public interface TimeoutListener {

    void onTimeout(int reason);
}
