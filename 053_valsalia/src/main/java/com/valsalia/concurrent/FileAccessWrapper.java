package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * An access that hands every operation on to the wrapped access.
 */
abstract class FileAccessWrapper extends AbstractFileAccess
{
  protected AbstractFileAccess wrapped;

  protected FileAccessWrapper(AbstractFileAccess wrapped) { this.wrapped = wrapped; }

  @Override public void seekTo(long offset) throws SQLException { wrapped.seekTo(offset); }
  @Override public int readBytes(byte[] b, int offset, int len) throws SQLException { return wrapped.readBytes(b, offset, len); }
  @Override public void writeBytes(byte[] b, int offset, int len) throws SQLException { wrapped.writeBytes(b, offset, len); }
  @Override protected void beginOp() throws SQLException { wrapped.beginOp(); }
  @Override protected void endOp() { wrapped.endOp(); }
  @Override public void setMode(int mode) throws SQLException { wrapped.setMode(mode); }
  @Override public boolean supportsMode(int mode) throws SQLException { return wrapped.supportsMode(mode); }
  @Override protected void closeInternal() throws SQLException { wrapped.closeInternal(); }
  @Override protected void truncate(long len) throws SQLException { wrapped.truncate(len); }
  @Override protected long length() throws SQLException { return wrapped.length(); }
  @Override public RegionLock lockRegion(Object id, long offset, long length, boolean async, int timeout) throws SQLException { return wrapped.lockRegion(id, offset, length, async, timeout); }
  @Override public boolean testRegionLock(long offset, long length, boolean exclusive) throws SQLException { return wrapped.testRegionLock(offset, length, exclusive); }
  @Override protected void unlockRegion(long offset, long length) throws SQLException { wrapped.unlockRegion(offset, length); }
}
