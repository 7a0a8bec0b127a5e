package com.valsalia.concurrent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Path;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileAccessTest {

  @TempDir
  Path dir;

  @Test
  void cachedAccessReadsWritesAcrossBlockEdge() throws SQLException {
    File f = dir.resolve("t.dat").toFile();
    AbstractFileAccess access = new CachedFileAccess(f, 3, 0);
    byte[] data = new byte[5000];
    for (int i = 0; i < data.length; i++) data[i] = (byte) i;
    access.writeAt(0, data);
    byte[] eight = new byte[8];
    assertEquals(8, access.readAt(4092, eight));
    assertArrayEquals(java.util.Arrays.copyOfRange(data, 4092, 4100), eight);
    // a write inside the cached block is seen by the next cached read
    access.writeIntAt(4094, 0x01020304);
    assertEquals(8, access.readAt(4092, eight));
    assertArrayEquals(new byte[] {data[4092], data[4093], 1, 2, 3, 4, data[4098], data[4099]}, eight);
    access.truncateAt(4096);
    assertEquals(4096, access.getLength());
    assertEquals(-1, access.readAt(4096, eight));
    // a truncation inside the buffered block drops the cut bytes from the buffer too
    assertEquals(8, access.readAt(4088, eight));
    access.truncateAt(4092);
    assertEquals(4, access.readAt(4088, eight));
    access.close();
  }

  @Test
  void lockedRegionRefusesSecondLockUntilReleased() throws SQLException {
    RandomFileAccess access = new RandomFileAccess(dir.resolve("l.dat").toFile(), 3, 0);
    RegionLock lock = access.lockRegion(null, 0, 10, false, 20);
    SQLException refused = assertThrows(SQLException.class, () -> access.lockRegion(null, 0, 10, false, 20));
    assertEquals(721152, refused.getErrorCode());
    RegionLock.releaseAll(new RegionLock[] {lock, null});
    RegionLock.release(access.lockRegion(null, 0, 10, false, 20));
    access.close();
  }

  @Test
  void localFileFindsTableAndCompanions() throws Exception {
    java.nio.file.Files.write(dir.resolve("t.dbf"), new byte[3]);
    java.nio.file.Files.write(dir.resolve("t.cdx"), new byte[1]);
    VirtualFile table = new LocalZipFile(dir.toFile(), new ConnectionInfo(0, null, null, null)).resolve("t", "dbf");
    assertEquals(true, table.isFile());
    assertEquals(3, table.length());
    assertEquals("t", table.getBaseName());
    assertEquals(true, table.findChild("cdx").isFile());
    assertEquals(false, table.findChild("idx").exists());
    assertEquals(true, table.getSibling("t", "cdx").isFile());
    assertEquals(dir.toFile().getAbsolutePath(), table.getParentFile().getPath());
  }

  @Test
  void factoryOpensLocalFilesAndArchiveEntries() throws Exception {
    ConnectionInfo info = new ConnectionInfo(0, null, null, null);
    java.nio.file.Files.write(dir.resolve("t.dbf"), "plain".getBytes());
    try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(
        java.nio.file.Files.newOutputStream(dir.resolve("d.zip")))) {
      zip.putNextEntry(new java.util.zip.ZipEntry("sub/a.dbf"));
      zip.write("zipped".getBytes());
    }
    byte[] five = new byte[5], six = new byte[6];
    AbstractFileAccess local = AccessFactory.open(AccessFactory.resolveAccess(dir + "/t.dbf", info), 1, 0, info);
    assertEquals(5, local.readAt(0, five));
    assertArrayEquals("plain".getBytes(), five);
    local.close();
    VirtualFile entry = AccessFactory.resolveAccess(dir + "/d.zip/sub/a.dbf", info);
    assertEquals(true, entry.isFile());
    AbstractFileAccess zipped = AccessFactory.open(entry, 1, 0, info);
    assertEquals(6, zipped.readAt(0, six));
    assertArrayEquals("zipped".getBytes(), six);
    zipped.close();
    assertEquals(false, AccessFactory.resolveAccess(dir + "/d.zip/none.dbf", info).exists());
    // a tar is read as a stream, each entry copied out (Ant's tar classes)
    try (org.apache.tools.tar.TarOutputStream tar = new org.apache.tools.tar.TarOutputStream(
        java.nio.file.Files.newOutputStream(dir.resolve("t.tar")))) {
      org.apache.tools.tar.TarEntry e = new org.apache.tools.tar.TarEntry("sub/b.dbf");
      e.setSize(6);
      tar.putNextEntry(e);
      tar.write("tarred".getBytes());
      tar.closeEntry();
    }
    AbstractFileAccess tarred = AccessFactory.open(AccessFactory.resolveAccess(dir + "/t.tar/sub/b.dbf", info), 1, 0, info);
    assertEquals(6, tarred.readAt(0, six));
    assertArrayEquals("tarred".getBytes(), six);
    tarred.close();
    // a bzip2 file holds one entry, its name without ".bz2" (Ant's bzip2 classes, "BZ" written first)
    try (java.io.OutputStream out = java.nio.file.Files.newOutputStream(dir.resolve("b.dbf.bz2"))) {
      out.write("BZ".getBytes());
      org.apache.tools.bzip2.CBZip2OutputStream bz = new org.apache.tools.bzip2.CBZip2OutputStream(out);
      bz.write("bzip2d".getBytes());
      bz.close();
    }
    VirtualFile bzipped = AccessFactory.resolveAccess(dir + "/b.dbf.bz2/b.dbf", info);
    assertEquals(true, bzipped.isFile());
    AbstractFileAccess unpacked = AccessFactory.open(bzipped, 1, 0, info);
    assertEquals(6, unpacked.readAt(0, six));
    assertArrayEquals("bzip2d".getBytes(), six);
    unpacked.close();
  }
}
