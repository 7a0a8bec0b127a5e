package com.valsalia.sql;

import java.sql.SQLException;

/**
 * An updater that holds its changes back until commit, and reads its own pending changes.
 */
public interface BufferedUpdatable extends Updatable {
  /** A number for a record inserted before commit; it gets its real one then. */
  int reserveRecordNo();

  void addPending(int operation, PendingChange change);

  void discard(Change change);

  /** Lays the pending change of record recNo, if any, over the bytes read from the file. */
  void readPending(int recNo, byte[] record, int length) throws SQLException;
}
