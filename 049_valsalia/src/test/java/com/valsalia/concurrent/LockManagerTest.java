package com.valsalia.concurrent;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The row locks of the file store: a held key blocks others until it is released or they time out. */
class LockManagerTest {
    @Test
    void releaseHandsTheKeyToTheWaiterAndAWaitTimesOut() throws Exception {
        LockManager locks = new LockManager();
        assertTrue(locks.acquire(5L, 0));
        assertFalse(locks.acquire(5L, 50), "a held key is refused after the timeout");
        assertTrue(locks.acquire(6L, 0), "another key is free");

        CompletableFuture<Boolean> waiter = CompletableFuture.supplyAsync(() -> locks.acquire(5L, 5000));
        Thread.sleep(200);
        assertFalse(waiter.isDone(), "the second owner waits while the key is held");
        assertTrue(locks.release(5L));
        assertTrue(waiter.get(5, TimeUnit.SECONDS), "release hands the key to the waiter");
        assertFalse(locks.acquire(5L, 50), "the waiter now holds the key");
    }
}
