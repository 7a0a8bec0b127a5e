/*
 * Wraps one RandomAccessFile as the file-backed Storage. Each public read, write, size and
 * truncate call seeks to an absolute position and runs between beginAccess and endAccess, which
 * take and return the single permit of accessLock. Because only one permit exists, calls on one
 * store run one at a time, and another thread can't come between a seek and its read or write. The
 * open mode, "rw" or "r", follows the lock level given to the constructor, setMode or changeLock.
 * Each IOException becomes an SQLException through toSQLException, which also closes the file, so
 * after an I/O error the store refuses further access.
 */
package com.valsalia.storage;

import static com.valsalia.storage.ShareLock.*;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/*
提供基于文件的存取功能。
*/

public class FileStore extends Storage {
  /**
   * Holds one permit. It is null once the file is closed, and that is how beginAccess tells that a
   * store is closed.
   */
  private Semaphore accessLock = null;
  private File file = null;
  /**
   * Current lock level; changeLock compares against it, and setMode skips the reopen when it
   * already matches.
   */
  private int mode = LOCK_CLOSE;
  private RandomAccessFile raf = null;


  public FileStore(File file, int mode) throws SQLException {
    this(file, mode, 0L);
  }

  /**
   * A timeout above 0 limits, in milliseconds, how long beginAccess waits for the permit; 0 or
   * less waits without limit. If opening fails, toSQLException finds both raf and accessLock still
   * null, so nothing is released.
   */
  public FileStore(File file, int mode, long timeout) throws SQLException {
    try {
      this.file = file;
      this.mode = mode;
      this.raf = new RandomAccessFile(file,openModeFor(mode));
      accessLock = new Semaphore(1, timeout);
    }
    catch (IOException ex) {
      throw toSQLException(ex);
    }
  }

  protected void beginAccess() throws SQLException {
    // Read into a local so that the permit released below is the one acquired, even if close nulls
    // the field in the meantime.
    Semaphore lock = accessLock;
    if (lock == null) {  ////文件关闭后 accessLock 为空
      throw new SQLException(
          "Failed to access file " + file.getName()
          + " for it has been closed."
          ,"System errors", 393216);
    }

    try {
      lock.acquire();
    }
    catch (InterruptedException ex) {
      // Reached on interruption and also when a timed wait runs out, because Semaphore.acquire
      // reports a timeout as InterruptedException.
      throw new SQLException(ex.getMessage(),"Timeout expired", 721152);
    }
    // Checked again because another thread may have closed the store while this one waited; the
    // permit just taken is handed back before failing.
    if (accessLock == null) {
      lock.release();
      throw new SQLException(
          "Failed to access file " + file.getName()
          + " for it has been closed."
          ,"System errors", 393216);
    }
  }

  /**
   * Reopens the file to switch between read-write and read-only. On an I/O failure toSQLException
   * closes the store, which releases the permit, so that path needs no endAccess.
   */
  public void setMode(int mode) throws SQLException {
    if (this.mode == mode) {
      return;
    }

    beginAccess();

    try {
      raf.close();
      raf = null;
      raf = new RandomAccessFile(file, openModeFor(mode));
      this.mode = mode;
    }
    catch (IOException ex) {
      throw toSQLException(ex);
    }

    endAccess();
  }

  public void close() throws SQLException {
    beginAccess();
    closeFile();
    endAccess();
  }

  /**
   * Nulls accessLock before releasing, so a thread woken by that release sees the store closed
   * when it rechecks in beginAccess. In close, this release returns the caller's permit, and
   * endAccess then finds the field null and does nothing.
   */
  private void closeFile() throws SQLException {

    try {
      if (raf != null) {
        raf.close();
      }
    }
    catch (IOException ex) {
      throw toSQLException(ex);
    }
    finally {
      Semaphore lock = accessLock;
      raf = null;
      accessLock = null; // 之后的访问将被拒绝
      if (lock != null) {
        lock.release();
      }
    }
  }

  /**
   * NONE, RESERVED, SHARED and PENDING open read-write; EXCLUSIVE, FLUSH, CLOSE and any other
   * value open read-only.
   */
  private static String openModeFor(int mode) {
    switch (mode){
      case LOCK_NONE: case LOCK_RESERVED:
        return "rw";
      default: /****LOCK_EXCLUSIVE \ LOCK_FLUSH \ LOCK_CLOSE****/
        return "r";
      case LOCK_SHARED: case LOCK_PENDING:
        return "rw";
    }
  }


  private long fileLength() throws SQLException {
    try {
      return raf.length();
    }
    catch (IOException ex) {
      throw toSQLException(ex);
    }
  }

  /**
   * Returns the count from RandomAccessFile.read, which can be less than size, or -1 when fpos is
   * at or past the end.
   */
  public int readRange(long fpos, byte readBuf[], int start, int size) throws SQLException {
    beginAccess();
    seekTo(fpos);
    int r = readBytes(readBuf, start, size);
    endAccess();
    return r;
  }

  /**
   * Both buffers are read back to back from fpos, with the second starting where the first ended.
   */
  public void readTwoBuffers(long fpos, byte readBuf[], byte readBuf2[]) throws SQLException {
    beginAccess();
    seekTo(fpos);
    readBytes(readBuf,0,readBuf.length);
    readBytes(readBuf2,0,readBuf2.length);
    endAccess();
  }


  /**
   * @param buf 读缓冲
   * @param start 读取buf起始
   * @param size  读取缓冲大小
   * @return 实际读取大小
   * @throws SQLException
   */
  private int readBytes(byte[] buf, int start, int size) throws SQLException {
    try {
      return raf.read(buf, start, size);
    }
    catch (IOException ex) {
      throw toSQLException(ex);
    }
  }

  private final byte readByteRaw() throws SQLException {
    try {
      return raf.readByte();
    }
    catch (IOException ex) {
      throw toSQLException(ex);
    }
  }

  /**
   * readByte throws EOFException past the end of the file; since that is an IOException, it also
   * closes the store.
   */
  public final byte readByte(long fpos) throws SQLException {
    beginAccess();
    seekTo(fpos);
    byte result = readByteRaw();
    endAccess();
    return result;
  }

  private final void readFully(byte[] buf, int start, int size) throws SQLException {
    try {
      raf.readFully(buf, start, size);
    }
    catch (IOException ex) {
      throw toSQLException(ex);
    }
  }

  protected void endAccess() {
    if (accessLock != null) {
      accessLock.release();
    }
  }

  /**
   * If closing also fails, that error is chained onto the first one instead of replacing it.
   */
  private SQLException toSQLException(IOException ex) {
    SQLException sqlex = new SQLException(ex.toString()
        ,"System errors", 393216);
    try {
      closeFile(); // 出错时关闭文件以释放资源
    }
    catch (SQLException ex2) {
      sqlex.setNextException(ex2);
    }
    return sqlex;
  }


  private void seekTo(long pos) throws SQLException {
    try {
      raf.seek(pos);
    }
    catch (IOException ex) {
      throw toSQLException(ex);
    }
  }

  private void truncateTo( long newSize ) throws SQLException {
    try {
      raf.setLength(newSize);
    }
    catch (IOException ex) {
      throw toSQLException(ex);
    }
  }

  public long size() throws SQLException {
    beginAccess();
    long len = fileLength();
    endAccess();
    return len;
  }

  /**
   * Shrinks or extends the file to nFileSize bytes.
   */
  public void truncate(long nFileSize) throws SQLException {
    beginAccess();
    truncateTo(nFileSize);
    endAccess();
  }

  /**
   * Returns true only on the paths that call setMode; from SHARED or PENDING nothing ever changes.
   * Example: mode LOCK_EXCLUSIVE with newLock LOCK_SHARED is turned into setMode(LOCK_PENDING),
   * which reopens the file read-write.
   */
  public boolean changeLock(int newLock) throws  SQLException {
    if ( mode  == newLock ) {
      return false;
    }
    switch ( mode ){
      case LOCK_NONE:  case LOCK_RESERVED:
      switch ( newLock ) {
        case LOCK_NONE:    case LOCK_SHARED:
        case LOCK_RESERVED: case LOCK_PENDING:
          return false;
        case LOCK_CLOSE: case LOCK_FLUSH:
          // No break: this falls into default, so FLUSH or CLOSE asked from NONE or RESERVED
          // reopens the file at PENDING, read-write.
          newLock = LOCK_PENDING;
        default:
              setMode(newLock);
              return true;
      }
      case LOCK_SHARED:
      case LOCK_PENDING:
        return false;
      default:/***LOCK_EXCLUSIVE、LOCK_FLUSH、LOCK_CLOSE****/
        switch ( newLock ){
          case LOCK_NONE: case LOCK_SHARED:
          case LOCK_RESERVED:  case LOCK_PENDING:
            // Falls through as well: any of the four lower levels asked from EXCLUSIVE, FLUSH or
            // CLOSE becomes PENDING.
            newLock = LOCK_PENDING;
          default:
                  setMode(newLock);
                  return true;
          case LOCK_CLOSE:  case LOCK_FLUSH:
            return false;
        }
    }

  }

  /**
   * Layout at fpos: handle and instanceCount as 4-byte big-endian ints, then paddings. With 92
   * padding bytes, the header spans 100 bytes.
   */
  public void writeHeader(long fpos, int handle, int instanceCount
                         , byte[] paddings) throws SQLException {
    beginAccess();
    seekTo(fpos);
    writeInt(handle);
    writeInt(instanceCount);
    writeBytes(paddings, 0, paddings.length);
    endAccess();
  }

  public void writeWithByte(long fpos, byte[] writeBuf, byte lastByte) throws SQLException {
    beginAccess();
    seekTo(fpos);
    writeBytes(writeBuf, 0, writeBuf.length);
    writeByteRaw(lastByte);
    endAccess();
  }

  public void writeRange(long fpos, byte writeBuf[], int writeOfs
                    , int writeLen) throws SQLException {
    beginAccess();
    seekTo(fpos);
    writeBytes(writeBuf, writeOfs, writeLen);
    endAccess();
  }

  public void writeTwo(long fpos, byte[] writeBuf, byte[] writeBuf2) throws SQLException {
    beginAccess();
    seekTo(fpos);
    writeBytes(writeBuf, 0, writeBuf.length);
    writeBytes(writeBuf2, 0, writeBuf2.length);
    endAccess();
  }

  private void writeBytes(byte[] buf, int start, int size) throws SQLException {
    try {
      raf.write(buf, start, size);
    }
    catch (IOException ex) {
      throw toSQLException(ex);
    }
  }

  private final void writeByteRaw(int b) throws SQLException {
    try {
      raf.writeByte(b);
    }
    catch (IOException ex) {
      throw toSQLException(ex);
    }
  }

  /**
   * Only the low 8 bits of b are written, so 0x1FF stores 0xFF.
   */
  public final void writeByte(long fpos, int b) throws SQLException {
    beginAccess();
    seekTo(fpos);
    writeByteRaw(b);
    endAccess();
  }

  private final void writeInt(int i) throws SQLException {
    try {
      raf.writeInt(i);
    }
    catch (IOException ex) {
      throw toSQLException(ex);
    }
  }

}
