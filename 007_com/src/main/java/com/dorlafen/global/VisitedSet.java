package com.dorlafen.global;

import java.util.HashSet;
import java.util.Set;

/** The values a recursive walk has met, to stop at a cycle. */
public final class VisitedSet {
    private final Set<Object> seen = new HashSet<Object>();

    public boolean add(Object value) {
        return seen.add(key(value));
    }

    public boolean contains(Object value) {
        return seen.contains(key(value));
    }

    private static Object key(Object value) {
        return value instanceof Object[] ? java.util.Arrays.asList((Object[]) value) : value;
    }
}
