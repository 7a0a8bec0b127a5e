package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A view laid over another file, such as text records shown as fixed-width rows. By default every
 * call goes through to the file underneath; a view overrides the ones it changes.
 */
public class SharedDataFile extends RandomFile {
  protected final RandomFile dataFile;

  public SharedDataFile(RandomFile dataFile) {
    super(dataFile.getFile());
    this.dataFile = dataFile;
  }

  /** The length of the file underneath, whatever the view makes of it. */
  protected long physicalLength() throws SQLException {
    return dataFile.length();
  }

  @Override
  public void seek(long position) throws SQLException {
    dataFile.seek(position);
  }

  @Override
  public int readBytes(byte[] b, int off, int len) throws SQLException {
    return dataFile.readBytes(b, off, len);
  }

  @Override
  public void writeBytes(byte[] b, int off, int len) throws SQLException {
    dataFile.writeBytes(b, off, len);
  }

  @Override
  public long length() throws SQLException {
    return dataFile.length();
  }

  @Override
  protected void seekReset(long length) throws SQLException {
    dataFile.truncate(length);
  }

  @Override
  public boolean upgradeAccess(int accessMode) throws SQLException {
    return dataFile.upgradeAccess(accessMode);
  }

  @Override
  public RecordLock lock(Object owner, long offset, long len, boolean shared, int timeout) throws SQLException {
    return dataFile.lock(owner, offset, len, shared, timeout);
  }

  @Override
  public boolean isLocked(long offset, long len, boolean shared) throws SQLException {
    return dataFile.isLocked(offset, len, shared);
  }

  @Override
  protected void closeResources() throws SQLException {
    dataFile.close();
  }
}
