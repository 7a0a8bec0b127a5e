package com.valsalia.concurrent;

import java.sql.SQLException;

/** An access over a memory copy of an embedded file's bytes; what is written stays in the copy. */
class EmbeddedFileAccess extends LockedFileAccess {

  EmbeddedFileAccess(EmbeddedFile file, int mode, int defaultTimeout) throws SQLException {
    super(file.getName(), MemoryFile.copyOf(file), mode, defaultTimeout);
  }
}
