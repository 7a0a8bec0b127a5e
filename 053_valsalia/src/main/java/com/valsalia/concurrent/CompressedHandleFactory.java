package com.valsalia.concurrent;

import java.sql.SQLException;

/** Opens the archive handles CompressedFileHandle's pool shares. */
class CompressedHandleFactory {

  PooledResource create(int type, VirtualFile file, int mode, ConnectionInfo info) throws SQLException {
    return new CompressedFileHandle(file.getName(), file, type, mode, info);
  }
}
