package com.dorlafen.global;

/** Stands for a value another thread is loading; waiters give up after the timeout. */
public final class WaitMarker {
    public final int timeout;

    public WaitMarker(int timeout) {
        this.timeout = timeout;
    }
}
