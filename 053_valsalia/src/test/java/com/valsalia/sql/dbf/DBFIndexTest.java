package com.valsalia.sql.dbf;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
}
