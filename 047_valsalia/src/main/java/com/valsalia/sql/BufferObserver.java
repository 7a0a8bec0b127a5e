package com.valsalia.sql;

/**
 * Follows a record buffer (LobAccessor): told when its bytes change, when its current row
 * moves, and given another buffer's observer to copy when the buffer copies that buffer.
 */
public interface BufferObserver {
  void changed();

  void copyFrom(BufferObserver source);

  void moveTo(int row);
}
