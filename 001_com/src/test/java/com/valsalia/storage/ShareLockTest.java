package com.valsalia.storage;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class ShareLockTest {
    /**
     * A caller that queues for a reserved lock must not keep the shared holder from unlocking.
     */
    @Test
    void sharedHolderUnlocksWhileAReservedCallerWaits() throws Exception {
        ShareLock lock = new ShareLock();
        lock.lock(ShareLock.LOCK_SHARED);
        Thread waiter = new Thread(() -> {
            try {
                lock.lock(ShareLock.LOCK_RESERVED);
            } catch (InterruptedException e) {
            }
        });
        waiter.setDaemon(true);
        waiter.start();
        while (waiter.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> lock.unlock(ShareLock.LOCK_SHARED));
        waiter.join(5000);
        assertFalse(waiter.isAlive());
    }
}
