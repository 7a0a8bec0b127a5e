package com.valsalia.storage;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileStorageTest {

  @TempDir
  Path dir;

  @Test
  void readsLinesAndLocksRegionsOfAFile() throws Exception {
    File f = dir.resolve("t.txt").toFile();
    Files.write(f.toPath(), "ab\r\ncd\nef".getBytes("US-ASCII"));
    FileStorage st = new FileStorage(f, 0, 1000);
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      assertEquals(4, st.readLineTo(0, out::write));
      assertEquals("ab", out.toString("US-ASCII"));
      out.reset();
      assertEquals(3, st.readLineTo(4, out::write));
      assertEquals("cd", out.toString("US-ASCII"));

      st.writeIntAt(0, 0x01020304);
      assertEquals(4, st.readByteAt(0));
      assertEquals(1, st.readByteAt(3));

      RegionLock lock = st.lockRegion(this, 10, 5, false, 1);
      assertTrue(st.isRegionLocked(10, 5, false));
      assertThrows(SQLException.class, () -> st.lockRegion(this, 10, 5, false, 1));
      RegionLock.release(lock);
      assertFalse(st.isRegionLocked(10, 5, false));
    } finally {
      st.release();
    }
    assertThrows(SQLException.class, () -> st.lockRegion(this, 0, 1, false, 1));
  }
}
