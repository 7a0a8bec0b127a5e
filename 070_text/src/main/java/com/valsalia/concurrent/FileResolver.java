package com.valsalia.concurrent;

import java.io.File;

/**
 * Finds a file that a path or a file: URL names, relative paths taken from the working directory.
 */
public final class FileResolver {
  private FileResolver() {
  }

  public static VirtualFile resolve(String name, ConnectionInfo info) {
    String path = name;
    if (path.regionMatches(true, 0, "file:", 0, 5)) {
      path = path.substring(5);
      while (path.startsWith("//")) {
        path = path.substring(1);
      }
    }
    return new LocalFileNode(new File(path));
  }
}
