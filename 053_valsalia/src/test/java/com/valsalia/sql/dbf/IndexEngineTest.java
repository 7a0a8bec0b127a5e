package com.valsalia.sql.dbf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valsalia.concurrent.AbstractFileAccess;
import com.valsalia.concurrent.RandomFileAccess;
import java.nio.file.Path;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IndexEngineTest {

  @TempDir
  Path dir;

  @Test
  void ntxIndexOpensItsHeaderAndStopsAtTheKeyExpression() throws Exception {
    AbstractFileAccess file = new RandomFileAccess(dir.resolve("t.ntx").toFile(), 3, 0);
    byte[] header = new byte[1024];
    header[0] = 6;
    header[4] = 4; // root page at 1024
    header[14] = 10; // key length
    System.arraycopy("NAME".getBytes("US-ASCII"), 0, header, 22, 4);
    file.writeAt(0L, header);
    SQLException e = assertThrows(SQLException.class,
        () -> new IndexFile(new AbstractFileAccess[] {file}, 0, "ISO-8859-1", (short) 0));
    assertEquals("Can't parse index expression NAME", e.getMessage());
    assertEquals("Can't parse NAME", e.getNextException().getMessage());
    file.close();
  }
}
