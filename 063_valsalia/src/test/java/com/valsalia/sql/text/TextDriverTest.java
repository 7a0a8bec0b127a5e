package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The text drivers as a program loads them, on a folder of two .csv files with header lines. */
class TextDriverTest {
    @TempDir
    Path folder;

    private static List<String> rows(ResultSet rs, int... columns) throws SQLException {
        List<String> out = new ArrayList<>();
        while (rs.next()) {
            StringBuilder row = new StringBuilder();
            for (int c : columns)
                row.append(row.length() == 0 ? "" : " ").append(rs.getString(c));
            out.add(row.toString());
        }
        return out;
    }

    @Test
    void driversRegisterOpenTheFolderAndDescribeItsTables() throws Exception {
        Files.writeString(folder.resolve("people.csv"), "ID,NAME\n1,alpha\n2,beta\n");
        Files.writeString(folder.resolve("stock.csv"), "CODE,QTY\nx,10\ny,20\n");
        Class.forName("com.valsalia.sql.text.TextDriver");
        Class.forName("com.valsalia.sql.text.EmbeddedDriver");
        String url = "jdbc:csv:" + folder;
        Driver driver = DriverManager.getDriver(url);
        assertInstanceOf(TextDriver.class, driver);
        assertTrue(driver.acceptsURL("jdbc:text:/data"));
        assertFalse(driver.acceptsURL("jdbc:dbf:/data"));
        assertInstanceOf(EmbeddedDriver.class, DriverManager.getDriver("jdbc:hxtt:text:/data"));

        Properties header = new Properties();
        header.setProperty("_CSV_Header", "true");
        try (Connection c = DriverManager.getConnection(url, header)) {
            DatabaseMetaData md = c.getMetaData();
            assertEquals(List.of("people", "stock"), rows(md.getTables(null, null, "%", null), 3));
            assertEquals(List.of("people ID " + Types.INTEGER, "people NAME " + Types.LONGVARCHAR,
                    "stock CODE " + Types.LONGVARCHAR, "stock QTY " + Types.INTEGER),
                    rows(md.getColumns(null, null, "%", "%"), 3, 4, 5));
            Files.createDirectory(folder.resolve("sales"));
            Files.createDirectory(folder.resolve("stock"));
            assertEquals(List.of("SALES"), rows(md.getSchemas(null, "sa%"), 1));
            SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("select * from people"));
            assertTrue(e.getMessage().startsWith("Can't parse"), e.getMessage());
        }
        try (Connection c = DriverManager.getConnection("jdbc:hxtt:csv:" + folder + "?_CSV_Header=true")) {
            assertEquals(List.of("QTY"), rows(c.getMetaData().getColumns(null, null, "stock", "Q%"), 4));
        }
    }

    @Test
    void hoursAndMinutesMakeATimeColumn() throws Exception {
        Files.writeString(folder.resolve("shifts.csv"), "ID,AT\n1,12:30\n2,09:15\n");
        Class.forName("com.valsalia.sql.text.TextDriver");
        Properties header = new Properties();
        header.setProperty("_CSV_Header", "true");
        try (Connection c = DriverManager.getConnection("jdbc:csv:" + folder, header)) {
            assertEquals(List.of("AT " + Types.TIME), rows(c.getMetaData().getColumns(null, null, "shifts", "AT"), 4, 5));
        }
    }

    @Test
    void readsTheHeaderAfterACommentLineEndingInABareCarriageReturn() throws Exception {
        Files.writeString(folder.resolve("notes.csv"), "a comment\rID,NAME\n1,alpha\n");
        Class.forName("com.valsalia.sql.text.TextDriver");
        try (Connection c = DriverManager.getConnection("jdbc:csv:" + folder
                + "?_CSV_Header=true&readOnlyMode=true&_CSV_Quoter=&_CSV_Comment=1")) {
            assertEquals(List.of("ID", "NAME"), rows(c.getMetaData().getColumns(null, null, "notes", "%"), 4));
        }
    }

    @Test
    void guessesBigintForWholeNumbersBeyondTheIntRange() throws Exception {
        Files.writeString(folder.resolve("ids.csv"), "ID,SERIAL\n1,12345678901\n2,22\n");
        Class.forName("com.valsalia.sql.text.TextDriver");
        try (Connection c = DriverManager.getConnection("jdbc:csv:" + folder + "?_CSV_Header=true")) {
            assertEquals(List.of("ID " + Types.INTEGER, "SERIAL " + Types.BIGINT),
                    rows(c.getMetaData().getColumns(null, null, "ids", "%"), 4, 5));
        }
    }
}
