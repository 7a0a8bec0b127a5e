package com.valsalia.storage;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ShareLockTest {

    @Test
    void exclusiveWaitsForReadersAndGivesUpAfterItsTimeout() throws Exception {
        // the mode is also the counters' wait in milliseconds
        ShareLock lock = new ShareLock(ShareLock.MODE_RESERVED);

        lock.acquire(ShareLock.MODE_READ);
        assertFalse(lock.isIdle());
        assertThrows(InterruptedException.class, () -> lock.acquire(ShareLock.MODE_EXCLUSIVE));
        lock.release(ShareLock.MODE_READ);
        assertTrue(lock.isIdle());

        lock.acquire(ShareLock.MODE_EXCLUSIVE);
        assertFalse(lock.isIdle());
        lock.release(ShareLock.MODE_EXCLUSIVE);
        assertTrue(lock.isIdle());
        lock.close();
    }
}
