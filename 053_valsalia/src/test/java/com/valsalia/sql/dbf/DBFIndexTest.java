package com.valsalia.sql.dbf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.LocalZipFile;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DBFIndexTest {

  @TempDir
  Path dir;

  @Test
  void mainListsTheExistingIndexFilesOnceInTheTablesCgp() throws Exception {
    Files.write(dir.resolve("test1.dbf"), new byte[] {3, 0, 0, 0, 0, 0, 0, 0, 33, 0, 1, 0, 13});
    Files.write(dir.resolve("fff1.idx"), new byte[512]);
    Files.write(dir.resolve("sss.cdx"), new byte[512]);
    String[] args = {dir.toString(), "test1", "fff1.idx", "none.ntx", "sss.cdx"};
    DBFIndex.main(args);
    DBFIndex.main(args);
    assertEquals("fff1.idx\r\nsss.cdx\r\n", new String(Files.readAllBytes(dir.resolve("test1.CGP")), "US-ASCII"));
  }

  @Test
  void droppingAllIndexesDeletesTheTablesIndexFilesAndClearsItsCdxFlag() throws Exception {
    Files.write(dir.resolve("t.dbf"), new byte[] {3, 0, 0, 0, 0, 0, 0, 0, 33, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 13});
    Files.write(dir.resolve("t.CDX"), new byte[512]);
    Files.write(dir.resolve("a.idx"), new byte[512]);
    Files.write(dir.resolve("b.idx"), new byte[512]);
    Files.write(dir.resolve("t.CGP"), "a.idx\r\n".getBytes("US-ASCII"));
    ConnectionInfo ci = new ConnectionInfo(0, null, null, null);
    DbfTable table = DbfTable.open(0, new LocalZipFile(dir.toFile(), ci).resolve("t", "dbf"), 1, ci);
    assertEquals(2, DBFIndex.dropIndex(false, table, "t", null, null, DBFIndex.DEFAULT_EXTENSIONS, (short) 0, 4096, ci));
    assertEquals(false, table.isTransactional());
    assertEquals(false, Files.exists(dir.resolve("a.idx")) || Files.exists(dir.resolve("t.CDX")));
    assertEquals(true, Files.exists(dir.resolve("b.idx")));
  }
}
