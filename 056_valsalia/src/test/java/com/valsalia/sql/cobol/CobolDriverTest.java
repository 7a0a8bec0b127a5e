package com.valsalia.sql.cobol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.global.ParseList;
import com.valsalia.msg.TableReference;
import com.valsalia.sql.ColumnInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Types;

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

    @Test
    void theMetaDataListsTheFoldersTablesAndTheColumnsOfTheirCopybooks(@TempDir Path dir) throws Exception {
        Class.forName("com.valsalia.sql.cobol.CobolDriver");
        Connection c = DriverManager.getConnection("jdbc:cobol:" + dir);
        ParseList columns = new ParseList();
        columns.add(new ColumnInfo(Types.CHAR, 10, 0, "NAME"));
        columns.add(new ColumnInfo(Types.NUMERIC, 9, 2, "BALANCE"));
        ((CobolConnection) c).updateTable(false, new TableReference("CUST"), columns, null);
        Files.write(dir.resolve("NOTES.txt"), new byte[0]);
        DatabaseMetaData md = c.getMetaData();
        // the data files are the tables, named without their extension
        ResultSet rs = md.getTables(null, null, "%", null);
        assertTrue(rs.next());
        assertEquals("CUST", rs.getString("TABLE_NAME"));
        assertFalse(rs.next());
        // the copybook's PIC X(10) and -9(7).99
        rs = md.getColumns(null, null, "cu%", "%");
        String found = "";
        while (rs.next())
            found += rs.getString("COLUMN_NAME") + " " + rs.getString("TYPE_NAME") + " " + rs.getInt("COLUMN_SIZE")
                    + " " + rs.getInt("DECIMAL_DIGITS") + ";";
        assertEquals("NAME VARCHAR 10 0;BALANCE DECIMAL 9 2;", found);
        // a data file without keys or index file holds no index
        assertFalse(md.getIndexInfo(null, null, "CUST", false, true).next());
        rs = md.getTypeInfo();
        assertTrue(rs.next());
        assertEquals("BIT", rs.getString("TYPE_NAME"));
        c.close();
    }
}
