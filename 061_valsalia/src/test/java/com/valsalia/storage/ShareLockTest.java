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

    @Test
    void aReaderWaitingForTheLockLetsItsHolderGiveItBack() throws Exception {
        ShareLock lock = new ShareLock();
        lock.acquire(ShareLock.MODE_APPEND);
        Thread reader = new Thread(() -> {
            try {
                lock.acquire(ShareLock.MODE_READ);
            } catch (InterruptedException e) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        while (reader.getState() != Thread.State.WAITING)
            Thread.sleep(5);
        Thread holder = new Thread(() -> lock.release(ShareLock.MODE_APPEND));
        holder.setDaemon(true);
        holder.start();
        holder.join(5000);
        reader.join(5000);
        assertFalse(holder.isAlive() || reader.isAlive(), "the holder and the reader wait on each other");
        lock.release(ShareLock.MODE_READ);
        assertTrue(lock.isIdle());
    }
}
