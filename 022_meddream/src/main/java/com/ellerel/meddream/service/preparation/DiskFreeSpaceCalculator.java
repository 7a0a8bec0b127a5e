package com.ellerel.meddream.service.preparation;

import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class DiskFreeSpaceCalculator {

  private static final Logger log = LoggerFactory.getLogger(DiskFreeSpaceCalculator.class);

  public long getFreeSpaceInMegaBytes(Path cacheDir) {
    long start = System.currentTimeMillis();

    // Free space is read for the filesystem that holds the cache directory itself, or its
    // nearest existing parent while the directory is not created yet.
    Path root = cacheDir.toAbsolutePath();
    while (!root.toFile().exists() && root.getParent() != null) {
      root = root.getParent();
    }
    // Integer division rounds down, so 1,572,864 bytes gives 1 MB.
    long freeSpaceInMb = root.toFile().getFreeSpace() / (1024 * 1024);

    if (log.isDebugEnabled()) {
      log.debug("Free space {} MB at: {} calculated in: {} ms.",
          freeSpaceInMb, root, (System.currentTimeMillis() - start));
    }

    return freeSpaceInMb;
  }
}
