package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class TableRegistryTest {

    @Test
    void findsTablesByWildcardNamesOnly() throws Exception {
        TableRegistry registry = new TableRegistry();
        registry.createTable(false, "order_?.csv", "orders");
        registry.createTable(false, "cust*.csv", "customers");

        assertEquals("orders", registry.findTable("order_1.csv"));
        assertEquals("customers", registry.findTable("customer.csv"));
        // '_' in a registered name is literal, '%' is no wildcard
        assertNull(registry.findTable("orderX1.csv"));
        assertNull(registry.findTable("order_12.csv"));
        assertEquals(0, registry.createTable(true, "cust*.csv", "other"));
        assertEquals(1, registry.dropTable(true, "cust*.csv"));
        assertNull(registry.findTable("customer.csv"));
    }
}
