package com.valsalia.global;

/**
 * Something a TaskScheduler calls back after a delay, for the state it was scheduled with.
 */
public interface Releasable {

    void onTimeout(int nextState);

    boolean canClose(int nextState);
}
