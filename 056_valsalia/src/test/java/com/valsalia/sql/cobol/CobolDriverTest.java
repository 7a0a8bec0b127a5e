package com.valsalia.sql.cobol;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CobolDriverTest {

    @Test
    void loadingTheDriverRegistersItForCobolUrlsOnly() throws Exception {
        Class.forName("com.valsalia.sql.cobol.CobolDriver");
        Driver driver = DriverManager.getDriver("jdbc:cobol:/data");
        assertTrue(driver instanceof CobolDriver);
        assertTrue(driver.acceptsURL("JDBC:COBOL:data"));
        assertFalse(driver.acceptsURL("jdbc:dbf:/data"));
        assertFalse(driver.acceptsURL(null));
    }

    @Test
    void theDriverOpensAConnectionOnAFolder(@TempDir Path dir) throws Exception {
        Class.forName("com.valsalia.sql.cobol.CobolDriver");
        Connection c = DriverManager.getConnection("jdbc:cobol:" + dir);
        assertTrue(c instanceof CobolConnection);
        assertFalse(c.isClosed());
        c.close();
        assertTrue(c.isClosed());
    }
}
