package com.valsalia.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ObjectPoolTest {

    @Test
    void sharedTableIsOpenedOnceAndDroppedAtItsLastRelease() throws Exception {
        int[] opened = new int[1];
        ObjectPool pool = new ObjectPool((key, access, args, openType, settings, definition) -> {
            opened[0]++;
            return new Object[] {key, access, openType};
        });
        OpenContext settings = new OpenContext(4, null, null, null);
        Object first = pool.acquire("t", 0, null, 3, settings);
        assertSame(first, pool.acquire("t", 0, null, 3, settings));
        assertEquals(1, opened[0]);
        assertEquals(3, ((Object[]) first)[2]);

        assertFalse(pool.release("t", first));
        assertTrue(pool.release("t", first));
        assertFalse(pool.contains("t"));
        assertNotSame(first, pool.acquire("t", 0, null, 3, settings));
        assertEquals(2, opened[0]);
    }
}
