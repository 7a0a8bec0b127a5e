package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/**
 * The text driver from the DataSource that opens its connections: the URL names the driver row,
 * host, port and database; opening then loads the text driver class, which isn't built yet (its
 * table and connection classes need the SQL engine), so the connection stops there.
 */
class TextDriverJobTest {

    @Test
    void dataSourceParsesTheUrlAndStopsAtLoadingTheTextDriver() {
        HxttDataSource ds = new HxttDataSource();
        ds.setUrl("jdbc:csv://localhost:9000/exports");
        assertEquals("CSV", ds.getSubprotocol());
        assertEquals("localhost", ds.getHost());
        assertEquals(9000, ds.getPort());
        assertEquals("exports", ds.getDatabase());

        ds.setUrl("jdbc:text:/data/dir");
        assertEquals("Text", ds.getSubprotocol());
        assertEquals("/data/dir", ds.getDatabase());

        SQLException e = assertThrows(SQLException.class, ds::getConnection);
        assertTrue(e.getMessage().contains("com.valsalia.sql.text.TextDriver"), e.getMessage());
    }
}
