package com.valsalia.concurrent;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;
import org.junit.jupiter.api.Test;

class LockableObjectTest {
    static final ObjectCache CACHE = new ObjectCache(null);

    static class Shared extends LockableObject {
        Shared() throws SQLException { super("k", "shared", 1, 50); }
        protected ObjectCache getCache() { return CACHE; }
        public void close() { reset(); }
    }

    @Test
    void lastReleaseReturnsToCacheAndExclusiveWaitsForHolders() throws SQLException {
        Shared s = new Shared();
        s.acquire(1);
        s.release(1, 0);
        assertFalse(s.isLocked());
        assertThrows(SQLException.class, () -> s.acquire(2));
        s.release(1, 0);
        assertTrue(s.isLocked());
        s.acquire(2);
        s.release(2, 0);
        CACHE.remove(s, true);
        assertTrue(s.isClosed());
        assertThrows(SQLException.class, () -> s.acquire(1));
    }
}
