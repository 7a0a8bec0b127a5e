package com.valsalia.sql.dbf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DBFIndexTest {
    @TempDir
    Path dir;

    private void writeTable(String name) throws Exception {
        DbfFiles.write(dir.resolve(name), 0x03, null, new Object[][] {{"NAME", "C", 10, 0}}, new Object[0][]);
    }

    @Test
    void mainListsTheExistingIndexFilesInTheTablesCgp() throws Exception {
        writeTable("orders.dbf");
        Files.createFile(dir.resolve("orders.cdx"));
        Files.createFile(dir.resolve("byname.idx"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            DBFIndex.main(new String[] {dir.toString(), "orders", "orders.cdx", "byname.idx", "missing.ntx"});
        } finally {
            System.setOut(stdout);
        }
        assertEquals(List.of("orders.cdx", "byname.idx"), Files.readAllLines(dir.resolve("orders.CGP")));
        assertTrue(out.toString().contains("missing.ntx doesn't exist"), out.toString());
    }

    @Test
    void openApiAppendsAnIndexToTheCgpOfATable() throws Exception {
        writeTable("orders.dbf");
        Files.write(dir.resolve("orders.cgp"), "orders.cdx\r\n".getBytes(StandardCharsets.ISO_8859_1));
        Files.createFile(dir.resolve("bydate.ntx"));
        OpenAPI.addIndexInfoToCGP(dir.resolve("orders.cgp").toString(), "orders", "bydate.ntx");
        assertEquals(List.of("orders.cdx", "bydate.ntx"), Files.readAllLines(dir.resolve("orders.cgp")));

        SQLException e = assertThrows(SQLException.class,
                () -> OpenAPI.addIndexInfoToCGP(dir.resolve("orders.cgp").toString(), "invoices", "bydate.ntx"));
        assertTrue(e.getMessage().contains("doesn't exist"), e.getMessage());
    }
}
