package com.valsalia.global;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class CacheSweeperTest {

    @Test
    void busyResourceIsReleasedOnceItsTimeRunsOut() throws InterruptedException {
        List<Integer> released = new CopyOnWriteArrayList<>();
        Expirable owner = new Expirable() {
            public void release(int keyId) {
                released.add(keyId);
            }

            public boolean isIdle(int keyId) {
                return false;
            }

            public boolean isLocked(int keyId) {
                return false;
            }
        };
        CacheSweeper sweeper = new CacheSweeper();
        sweeper.schedule(owner, 7, 400, true);
        sweeper.schedule(owner, 7, 400, true); // the same entry, not a second one
        Thread.sleep(100);
        assertTrue(released.isEmpty());
        for (int i = 0; i < 300 && released.isEmpty(); i++)
            Thread.sleep(10);
        Thread.sleep(100);
        assertEquals(List.of(7), released);
        sweeper.terminate();
    }
}
