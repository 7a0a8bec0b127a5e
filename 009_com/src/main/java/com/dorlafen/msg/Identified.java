/*
 * Base class giving objects an int id, set explicitly, plus a shared id generator.
 */
package com.dorlafen.msg;

import com.dorlafen.global.SeedSource;

public class Identified {
    private int id;
    private static transient int idCounter = (int) SeedSource.now() & 0x7FFFFFFF;
    private static final transient Object ID_LOCK = new Object();

    /**
     * The shared counter is seeded from the clock and wraps at Integer.MAX_VALUE, so ids stay in
     * 1..MAX_VALUE.
     */
    public static int nextId() {
        synchronized (ID_LOCK) {
            if (idCounter == Integer.MAX_VALUE)
                idCounter = 0;
            return ++idCounter;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id_arg) {
        id = id_arg;
    }
}
