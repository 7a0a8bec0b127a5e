package com.valsalia.sql.paradox;

import static org.junit.jupiter.api.Assertions.*;

import com.valsalia.storage.ConnectionConfig;
import com.valsalia.storage.StorageFile;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdoxLockManagerTest {

  @TempDir
  Path dir;

  @Test
  void registersInTheNetFileOnceAndReusesItsSlot() throws Exception {
    ConnectionConfig config = new ConnectionConfig();
    PdoxLockManager first = PdoxLockManager.open(config, new StorageFile(dir.toFile()));
    byte[] net = Files.readAllBytes(dir.resolve("PDOXUSRS.NET"));
    assertEquals(0x32E6, net.length);
    assertEquals(4, net[0]);
    assertEquals(1, net[2]); // one slot in use
    assertEquals("_hxtt_paradox_", new String(net, 14, 14, "US-ASCII"));
    assertEquals(1, first.blockNumber);
    assertEquals(0, first.slot);

    PdoxLockManager second = PdoxLockManager.open(config, new StorageFile(dir.toFile()));
    assertEquals(1, second.blockNumber);
    assertEquals(1, Files.readAllBytes(dir.resolve("PDOXUSRS.NET"))[2]);
    first.close();
    second.close();
  }
}
