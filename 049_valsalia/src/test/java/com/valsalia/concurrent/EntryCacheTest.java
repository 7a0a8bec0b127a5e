package com.valsalia.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** The cache the tables open their files through: one file per name, shared by its users. */
class EntryCacheTest {
    static final class TableFile extends BaseFile {
        static EntryCache cache;

        TableFile(String name, int mode) throws java.sql.SQLException {
            super(name, name, 0, mode, 0);
        }

        protected EntryCache getManager() {
            return cache;
        }

        protected void closeResources() {
        }
    }

    @Test
    void aNameIsOpenedOnceSharedKeptWhileInUseAndReopenedAfterClose() throws Exception {
        AtomicInteger opened = new AtomicInteger();
        EntryCache cache = new EntryCache((name, type, source, mode, options, previous) -> {
            opened.incrementAndGet();
            return new TableFile(name, mode);
        });
        TableFile.cache = cache;
        FileOptions options = new FileOptions(4096, null, null, null);

        Object first = cache.getOrCreate("a.csv", 0, null, 5, options);
        Object second = cache.getOrCreate("a.csv", 0, null, 5, options);
        assertSame(first, second, "the second user gets the open file");
        assertEquals(1, opened.get());
        assertFalse(((TableFile) first).isLocked(), "both users hold it");

        assertFalse(cache.putPlaceholder("a.csv", 0), "a file in use keeps its name");
        assertTrue(cache.putPlaceholder("b.csv", 0));
        assertFalse(cache.putPlaceholder("b.csv", 0), "a reserved name is taken");
        assertFalse(cache.removePlaceholder("a.csv"), "an open file is not a reservation");
        assertTrue(cache.removePlaceholder("b.csv"));
        assertFalse(cache.hasEntry("b.csv"));

        ((TableFile) first).unlock(5, 0);
        ((TableFile) first).unlock(5, 0);
        assertTrue(((TableFile) first).isClosed(), "the last user's unlock closes the file");
        Object reopened = cache.getOrCreate("a.csv", 0, null, 5, options);
        assertTrue(reopened != null && reopened != first, "a closed file's name opens a new one");
        assertEquals(2, opened.get());
    }
}
