package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class TableRegistryTest {
    /** A registered path's * and ? are wildcards; its own % and _ stand for themselves. */
    @Test
    void findsTheRegisteredPathThatMatches() throws Exception {
        TableRegistry r = new TableRegistry();
        r.register(false, "sales_?.xls", "sales");
        r.register(false, "*.xlsx", "books");
        assertEquals("sales", r.findMatching("sales_1.xls"));
        assertNull(r.findMatching("salesX1.xls"));
        assertEquals("books", r.findMatching("report.xlsx"));
        assertNull(r.findMatching("report.xls"));
    }
}
