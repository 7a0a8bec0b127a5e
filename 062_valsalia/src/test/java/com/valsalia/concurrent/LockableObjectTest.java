package com.valsalia.concurrent;

import static org.junit.jupiter.api.Assertions.*;

import com.valsalia.global.Constants;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;

class LockableObjectTest {
    static final ObjectCache CACHE = new ObjectCache((key, mode, file, fileMode, info, extras) -> new Shared(key, fileMode));

    static class Shared extends LockableObject {
        Shared(String key, int mode) throws SQLException { super(key, "shared", mode, 50); }
        protected ObjectCache getCache() { return CACHE; }
        public void close() { reset(); }
    }

    @Test
    void oneSharedObjectPerKeyAndExclusiveWaitsForHolders() throws SQLException {
        Shared s = (Shared) CACHE.getOrCreate("k", 0, null, 1, null);
        assertSame(s, CACHE.getOrCreate("k", 0, null, 1, null));
        s.release(1, 0);
        assertFalse(s.isLocked());
        assertSame(Constants.TIMED_OUT, CACHE.getOrCreate("k", 0, null, 2, null));
        s.release(1, 0);
        assertTrue(s.isLocked());
        assertSame(s, CACHE.getOrCreate("k", 0, null, 2, null));
        s.release(2, 0);
        CACHE.remove(s, true);
        assertTrue(s.isClosed());
        assertThrows(SQLException.class, () -> s.acquire(1));
        assertNotSame(s, CACHE.getOrCreate("k", 0, null, 1, null));
    }
}
