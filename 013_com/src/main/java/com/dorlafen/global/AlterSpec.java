package com.dorlafen.global;

import java.util.HashMap;
import java.util.Map;

/**
 * The parts of a table change by the number of the clause that gave them: 93 added columns, 94
 * renamed ones, 96 modified ones, 67 dropped ones, 11 a new name, 158 rows to update after.
 */
public class AlterSpec {
    private final Map<Integer, Object> parts = new HashMap<>();

    public Object get(int clause) {
        return parts.get(Integer.valueOf(clause));
    }

    public void put(int clause, Object value) {
        parts.put(Integer.valueOf(clause), value);
    }
}
