package com.valsalia.data.export.mapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The table exporter from its start (ConnectorFactory.connect on export settings, then execute):
 * "TEXT(CSV) to DB2" from an H2 source read through JDBC metadata to an H2 target that carries the
 * SYSIBM catalog tables the DB2 reader queries.
 */
class TableExporterTest {

    private Connection source;
    private Connection target;
    private final StringBuilder log = new StringBuilder();

    @BeforeEach
    void databases() throws SQLException {
        source = DriverManager.getConnection("jdbc:h2:mem:src");
        target = DriverManager.getConnection("jdbc:h2:mem:tgt", "db2admin", "secret");
        try (Statement s = source.createStatement()) {
            s.execute("create schema SRC");
            s.execute("create table SRC.PEOPLE (ID integer, NAME varchar(20))");
        }
        try (Statement s = target.createStatement()) {
            s.execute("create schema SYSIBM");
            s.execute("create table SYSIBM.SYSTABLES (NAME varchar(128), CREATOR varchar(128), TYPE char(1))");
            s.execute("create table SYSIBM.SYSCOLUMNS (NAME varchar(128), TBNAME varchar(128), TBCREATOR varchar(128),"
                    + " CODEPAGE integer, TYPENAME varchar(128), LONGLENGTH integer, SCALE integer, NULLS char(1),"
                    + " COLNO integer, \"DEFAULT\" varchar(128), LENGTH integer)");
            s.execute("create schema APP");
            s.execute("create table APP.OTHER (CODE integer)");
            s.execute("insert into SYSIBM.SYSTABLES values ('OTHER', 'APP', 'T')");
            s.execute("insert into SYSIBM.SYSCOLUMNS values ('CODE', 'OTHER', 'APP', 0, 'INTEGER', 4, 0, 'Y', 0, null, 4)");
        }
    }

    @AfterEach
    void close() throws SQLException {
        try (Statement s = source.createStatement()) {
            s.execute("drop all objects");
        }
        try (Statement s = target.createStatement()) {
            s.execute("drop all objects");
        }
        source.close();
        target.close();
    }

    private void rows(int count) throws SQLException {
        try (Statement s = source.createStatement()) {
            for (int i = 1; i <= count; i++) {
                s.execute("insert into SRC.PEOPLE values (" + i + ", 'name" + i + "')");
            }
        }
    }

    private void export(String... source) throws SQLException {
        Properties p = new Properties();
        p.setProperty("EXPORTTYPE", "TEXT(CSV) to DB2");
        p.setProperty("SOURCEDBDRIVERCONFIGCLASSNAME", "org.h2.Driver");
        p.setProperty("SOURCECONNURL", "jdbc:h2:mem:src");
        p.setProperty("TARGETDBDRIVERCONFIGCLASSNAME", "org.h2.Driver");
        p.setProperty("TARGETCONNURL", "jdbc:h2:mem:tgt");
        // the target's account reaches its driver only through the TARGETCONNPROPS entries
        p.setProperty("TARGETCONNPROPSuser", "db2admin");
        p.setProperty("TARGETCONNPROPSpassword", "secret");
        p.setProperty("EXPORTCOUNT", "1");
        p.setProperty("EXP1SOURCESCHEMA", "SRC");
        p.setProperty("EXP1SOURCETABLE", "PEOPLE");
        p.setProperty("EXP1TARGETSCHEMA", "APP");
        p.setProperty("EXP1TARGETTABLE", "PEOPLE");
        for (int i = 0; i < source.length; i += 2) {
            p.setProperty(source[i], source[i + 1]);
        }
        ExportTask task = ConnectorFactory.connect(p);
        task.setListener(log::append);
        task.execute();
        task.cancel();
    }

    /** The text driver as source: its column type names are found in its type info. */
    @Test
    void aCsvSourceCreatesTheTargetTableThenStopsAtTheParser(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("fruit.csv"), "id,name,price\n1,apple,1.5\n".getBytes());
        Class.forName("com.valsalia.sql.text.TextDriver");
        export("SOURCEDBDRIVERCONFIGCLASSNAME", "com.valsalia.sql.text.TextDriver", "SOURCECONNURL", "jdbc:csv:" + dir,
                "SOURCECONNPROPS_CSV_Header", "true", "EXP1SOURCESCHEMA", "\".\"", "EXP1SOURCETABLE", "fruit.csv");
        assertTrue(log.toString().contains("create table \"APP\".\"PEOPLE\" (id  INTEGER,name  CLOB,price  FLOAT )"), log.toString());
        assertTrue(log.toString().contains("grammar tables of this driver release are empty"), log.toString());
    }

    @Test
    void createsTheTargetTableAndCopiesTheRows() throws SQLException {
        rows(3);
        export();
        assertTrue(log.toString().contains("create table \"APP\".\"PEOPLE\""), log.toString());
        try (Statement s = target.createStatement();
             ResultSet rs = s.executeQuery("select ID, NAME from APP.PEOPLE order by ID")) {
            for (int i = 1; i <= 3; i++) {
                assertTrue(rs.next());
                assertEquals(i, rs.getInt(1));
                assertEquals("name" + i, rs.getString(2));
            }
            assertTrue(!rs.next());
        }
        assertTrue(log.toString().contains("complete,total 3 records"), log.toString());
    }

    /** Two tables into one new target table: it is created once, and both tables' rows land in it. */
    @Test
    void aTargetTableIsCreatedOnceForTwoSources() throws SQLException {
        rows(2);
        try (Statement s = source.createStatement()) {
            s.execute("create table SRC.FRIENDS (ID integer, NAME varchar(20))");
            s.execute("insert into SRC.FRIENDS values (7, 'friend')");
        }
        export("EXPORTCOUNT", "2", "EXP2SOURCESCHEMA", "SRC", "EXP2SOURCETABLE", "FRIENDS",
                "EXP2TARGETSCHEMA", "APP", "EXP2TARGETTABLE", "PEOPLE");
        try (Statement s = target.createStatement();
             ResultSet rs = s.executeQuery("select count(*) from APP.PEOPLE")) {
            rs.next();
            assertEquals(3, rs.getInt(1), log.toString());
        }
    }

    /** A source table whose name is in lower case keeps its name, so its columns are found. */
    @Test
    void aLowerCaseSourceTableIsCopied() throws SQLException {
        try (Statement s = source.createStatement()) {
            s.execute("create table SRC.\"pets\" (ID integer)");
            s.execute("insert into SRC.\"pets\" values (5)");
        }
        export("EXP1SOURCETABLE", "pets");
        try (Statement s = target.createStatement();
             ResultSet rs = s.executeQuery("select ID from APP.PEOPLE")) {
            assertTrue(rs.next(), log.toString());
            assertEquals(5, rs.getInt(1));
        }
    }

    @Test
    void theEvaluationStopsAtItsRowLimit() throws SQLException {
        rows(120);
        export();
        assertTrue(log.toString().contains("Evalution cannot export exceed 100 records"), log.toString());
        try (Statement s = target.createStatement();
             ResultSet rs = s.executeQuery("select count(*) from APP.PEOPLE")) {
            rs.next();
            assertEquals(99, rs.getInt(1));
        }
    }
}
