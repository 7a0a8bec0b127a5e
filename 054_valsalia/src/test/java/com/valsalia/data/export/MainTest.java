package com.valsalia.data.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valsalia.data.export.dialect.DialectRegistry;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

class MainTest {

    /** The command line's export: Main with a saved export config. */
    @Test
    void savedConfigOpensBothSidesBeforeTheTables() {
        assertEquals("This export type is not supported by this program",
                assertThrows(IllegalArgumentException.class,
                        () -> Main.doExportAccordContent("EXPORTTYPE=no such export")).getMessage());

        String config = "EXPORTTYPE=" + DialectRegistry.defaultDialect.getTypes().get(0) + "\n";
        assertEquals("There are no assigned database driver config",
                assertThrows(IllegalArgumentException.class, () -> Main.doExportAccordContent(config)).getMessage());

        String connected = config
                + "SOURCEDBDRIVERCONFIGCLASSNAME=org.h2.Driver\nSOURCECONNURL=jdbc:h2:mem:exportSource\n"
                + "TARGETDBDRIVERCONFIGCLASSNAME=org.h2.Driver\nTARGETCONNURL=jdbc:h2:mem:exportTarget\n";
        // Both connections open and the type is known; the table count is then required.
        assertEquals("Doesn't assigned the export table count",
                assertThrows(IllegalArgumentException.class, () -> Main.doExportAccordContent(connected)).getMessage());
    }

    /** A Sybase-like catalog in H2 (the sys* tables the Sybase metadata reads) is exported to the target. */
    @Test
    void exportCopiesTheSourceRows() throws Exception {
        String src = "jdbc:h2:mem:sybaseSource;DATABASE_TO_UPPER=FALSE;DB_CLOSE_DELAY=-1";
        String dst = "jdbc:h2:mem:excelTarget;DB_CLOSE_DELAY=-1";
        Connection s = DriverManager.getConnection(src);
        Connection t = DriverManager.getConnection(dst);
        Statement st = s.createStatement();
        st.execute("create schema dbo");
        st.execute("create table dbo.sysusers(uid int, name varchar(30))");
        st.execute("insert into dbo.sysusers values (1, 'dbo')");
        st.execute("create table dbo.sysobjects(id int, uid int, name varchar(30), type char(1))");
        st.execute("insert into dbo.sysobjects values (10, 1, 'orders', 'U')");
        st.execute("create table dbo.syscolumns(id int, colid int, name varchar(30), length int, prec int,"
                + " scale int, status int, cdefault int, usertype int)");
        st.execute("insert into dbo.syscolumns values (10, 1, 'id', 4, 10, 0, 0, null, 7), (10, 2, 'item', 20, 0, 0, 8, null, 2)");
        st.execute("create table dbo.systypes(usertype int, name varchar(30))");
        st.execute("insert into dbo.systypes values (7, 'int'), (2, 'varchar')");
        st.execute("create table dbo.orders(id int, item varchar(20))");
        st.execute("insert into dbo.orders values (1, 'pen'), (2, 'ink')");
        String config = "EXPORTTYPE=" + DialectRegistry.defaultDialect.getTypes().get(0) + "\n"
                + "SOURCEDBDRIVERCONFIGCLASSNAME=org.h2.Driver\nSOURCECONNURL=" + src + "\n"
                + "TARGETDBDRIVERCONFIGCLASSNAME=org.h2.Driver\nTARGETCONNURL=" + dst + "\n"
                + "EXPORTCOUNT=1\nEXP1SOURCESCHEMA=sybaseSource.dbo\nEXP1SOURCETABLE=orders\n"
                + "EXP1TARGETSCHEMA=PUBLIC\nEXP1TARGETTABLE=ORDERS\n";
        Main.doExportAccordContent(config);
        ResultSet rs = t.createStatement().executeQuery("select id, item from ORDERS order by id");
        rs.next();
        assertEquals("1 pen", rs.getInt(1) + " " + rs.getString(2));
        rs.next();
        assertEquals("2 ink", rs.getInt(1) + " " + rs.getString(2));
        assertEquals(false, rs.next());
        s.close();
        t.close();
    }
}
