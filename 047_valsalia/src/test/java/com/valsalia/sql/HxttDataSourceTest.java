package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.sql.access.AccessDriverTest;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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
    void connectingLoadsTheDriverOfTheSubprotocol(@TempDir Path dir) throws Exception {
        HxttDataSource ds = new HxttDataSource();
        ds.setUrl("jdbc:access:" + AccessDriverTest.writeShop(dir.resolve("sales.mdb").toFile()));
        try (Connection connection = ds.getConnection()) {
            assertTrue(connection.getMetaData().getTables(null, null, "People", null).next());
        }
        ds.setUsername("stored");
        try (Connection connection = ds.getConnection("given", null)) {
            assertEquals("given", connection.getMetaData().getUserName());
        }
        ds.setUrl("jdbc:access:" + dir.resolve("missing.mdb"));
        assertThrows(SQLException.class, ds::getConnection);
    }
}
