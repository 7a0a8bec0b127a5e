package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class HxttDataSourceTest {

    @Test
    void urlSetsSubprotocolHostPortAndDatabase() {
        HxttDataSource ds = new HxttDataSource();
        ds.setUrl("jdbc:access://db.example:9000/orders");
        assertEquals("Access", ds.getSubprotocol());
        assertEquals("db.example", ds.getHost());
        assertEquals("9000", ds.getPort());
        assertEquals("orders", ds.getDatabase());
        assertEquals("jdbc:access://db.example:9000/orders", ds.getUrl());

        // the embedded prefix is the longer match
        ds.setUrl("jdbc:hxtt:access:/data/sales");
        assertEquals("hxtt:access", ds.getSubprotocol());
        assertNull(ds.getHost());
        assertEquals("/data/sales", ds.getDatabase());
    }

    @Test
    void connectingLoadsTheDriverOfTheSubprotocol() {
        HxttDataSource ds = new HxttDataSource();
        ds.setUrl("jdbc:access:/data/sales");
        // The Access driver class stays out of the build until its engine compiles.
        SQLException e = assertThrows(SQLException.class, ds::getConnection);
        assertTrue(e.getMessage().startsWith("Failed to load Driver class: com.valsalia.sql.access.AccessDriver"), e.getMessage());
    }
}
