package com.valsalia.concurrent;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/** The shared cache of open files that a table's definition waits on. */
class ResourceCacheTest {
    @Test
    void tryAcquireGivesUpWhileTheKeyIsLeased() {
        ResourceCache cache = new ResourceCache(new ObjectFactory());
        cache.getCache().put("t", new LeaseEntry() {
            public boolean isExpired() {
                return false;
            }

            public void acquire(int timeout) {
            }

            public void release(int timeout, int closeDelay) {
            }
        });
        // an open table holds its key: the wait ends with its timeout instead of spinning on
        assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(10), () -> cache.tryAcquire("t", 100)));
    }
}
