package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.SQLException;

import javax.naming.Reference;

import org.junit.jupiter.api.Test;

class HxttDataSourceTest {

    @Test
    void urlIsSplitIntoTheDriverRowAndItsParts() {
        HxttDataSource ds = new HxttDataSource();
        ds.setUrl("jdbc:text://dbhost:9000/data/csv");
        assertEquals("Text", ds.getSubprotocol());
        assertEquals("dbhost", ds.getHost());
        assertEquals(9000, ds.getPort());
        assertEquals("data/csv", ds.getDatabase());
        assertEquals("jdbc:text://dbhost:9000/data/csv", ds.getUrl());

        HxttDataSource local = new HxttDataSource();
        local.setUrl("jdbc:text:/tmp/csv");
        assertNull(local.getHost());
        assertEquals("/tmp/csv", local.getDatabase());
    }

    @Test
    void unknownUrlIsKeptUnparsedAndConnectingReportsTheDriverLoad() {
        HxttDataSource ds = new HxttDataSource();
        ds.setUrl("jdbc:nosuch:/tmp");
        assertNull(ds.getSubprotocol());
        ds.setSubprotocol("hxtt:remote");
        SQLException e = assertThrows(SQLException.class, ds::getConnection);
        assertEquals("Failed to load Driver class: com.valsalia.sql.remote.RemoteDriver", e.getMessage());
    }

    @Test
    void referenceIsRebuiltByTheFactoryItNames() throws Exception {
        HxttXADataSource ds = new HxttXADataSource();
        ds.setUrl("jdbc:text:/tmp/csv");
        ds.setTransactionTimeout(30);
        ds.setOdbcSchemaFile("/tmp/csv/schema.ini");
        Reference ref = ds.getReference();

        Object rebuilt = Class.forName(ref.getFactoryClassName()).asSubclass(javax.naming.spi.ObjectFactory.class)
                .getDeclaredConstructor().newInstance().getObjectInstance(ref, null, null, null);
        HxttXADataSource copy = assertInstanceOf(HxttXADataSource.class, rebuilt);
        assertEquals("Text", copy.getSubprotocol());
        assertEquals("/tmp/csv", copy.getDatabase());
        assertEquals(30, copy.getTransactionTimeout());
        assertEquals("/tmp/csv/schema.ini", copy.getOdbcSchemaFile());
    }
}
