package com.valsalia.sql.dbf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.concurrent.ConcurrentFile;
import com.valsalia.concurrent.DirectAccessFile;
import com.valsalia.concurrent.VirtualFile;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DBFIndexTest {
    @TempDir
    File dir;

    private static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            DBFIndex.main(args);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    /** A single-tag .idx (FoxBase layout) whose key expression is ID. */
    private File index(String name) throws Exception {
        byte[] header = new byte[1024];
        header[12] = 5;
        System.arraycopy("ID".getBytes(StandardCharsets.US_ASCII), 0, header, 16, 2);
        File f = new File(dir, name);
        Files.write(f.toPath(), header);
        return f;
    }

    @Test
    void listsTheIndexFilesOfATableWhichTheDriverThenOpens() throws Exception {
        DbfFiles.write(new File(dir, "test1.dbf"), new String[][] {{"ID", "N", "5", "0"}}, new String[][] {{"1"}});
        index("fff1.idx");

        String printed = run(dir.getPath(), "test1", "fff1.idx", "sss.cdx");
        assertTrue(printed.contains("sss.cdx doesn't exist"), printed);
        File list = new File(dir, "test1.CGP");
        assertEquals(List.of("fff1.idx"), Files.readAllLines(list.toPath()));
        run(dir.getPath(), "test1", "fff1.idx");
        assertEquals(List.of("fff1.idx"), Files.readAllLines(list.toPath()), "a listed file is listed once");

        assertTrue(run(dir.getPath(), "test1").startsWith("Use it to supply existent index files"));
        assertTrue(run(dir.getPath(), "nosuch", "fff1.idx").contains("nosuch.dbf doesn't exist or isn't a file."));
        assertFalse(new File(dir, "nosuch.CGP").exists());

        try (Connection c = new EmbeddedDriver().connect("jdbc:dbf:" + dir.getPath(), null)) {
            SQLException stop = assertThrows(SQLException.class, () -> c.getMetaData().getIndexInfo(null, null, "test1", false, false));
            assertTrue(stop.getMessage().startsWith("Can't parse index expression ID"), stop.getMessage());
            assertTrue(stop.getNextException().getMessage().contains("SQL grammar tables of this driver release are empty"));
        }
    }

    @Test
    void aCommitOnASharedRIndexFileAdvancesItsChangeCounter() throws Exception {
        byte[] file = new byte[2048];
        file[0] = file[512] = 'R';
        file[9] = 4;
        file[10] = 7;
        file[16] = 1;
        File f = new File(dir, "shared.idx");
        Files.write(f.toPath(), file);
        DbfIndexFile index = new DbfIndexFile(new ConcurrentFile[] {new DirectAccessFile(new VirtualFile(f), false)}, 0, 0,
            null, null, 0, null, (short) 0);
        index.advance(true);
        index.advance(true);
        assertEquals(9, Files.readAllBytes(f.toPath())[10]);
    }
}
