package com.valsalia.global;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The delayed release a remote connection schedules once its last handle is closed. */
class TaskSchedulerTest {
    @Test
    void aScheduledResourceIsReleasedWhenItsTimeIsUp() throws Exception {
        CountDownLatch released = new CountDownLatch(1);
        ResourceKey key = new ResourceKey() {
            public boolean hasPendingTasks(int type) {
                return false;
            }

            public void releaseType(int type) {
                released.countDown();
            }
        };
        new TaskScheduler().schedule(key, 1, 30, true);
        assertTrue(released.await(5, TimeUnit.SECONDS));
    }
}
