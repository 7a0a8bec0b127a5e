/*
 * A byte handle over a ByteArrayStore: writes append to the store or overwrite it at an offset,
 * reads fetch by offset, and concat joins two buffers into a new writable one.
 */
package com.valsalia.sql;

import com.valsalia.util.ByteArrayStore;
import com.valsalia.global.ByteUtil;
import java.sql.SQLException;

public class LobBuffer
    extends ResultSetHandle {
  private transient ByteArrayStore buffer;

  public LobBuffer(ByteArrayStore buffer, boolean isReadOnly,
                   int defaultByteEncoding) {
    super(isReadOnly, defaultByteEncoding);
    this.buffer = buffer;
  }

  public int size() {
    return buffer.size();
  }

  public void writeInt(int value) {
    // Converts the int with ByteUtil.toBytes and appends it through writeBytes, so the
    // copy-on-write rule applies.
    this.writeBytes(ByteUtil.toBytes(value));
  }

  public synchronized void writeBytes(byte[] bytes) {
    // a shared buffer is copied before the first write
    if (shared) {
      buffer = new ByteArrayStore(buffer);
      shared = false;
    }
    buffer.append(bytes);
  }

  /**
   * The same copy-on-write step as writeBytes, so a shared store is never changed in place.
   */
  public synchronized void writeByte(int mb) {
    if (shared) {
      buffer = new ByteArrayStore(buffer);
      shared = false;
    }
    buffer.appendByte(mb);
  }

  public synchronized void writeBytesAt(int offset, byte[] bytes) {
    if (shared) {
      buffer = new ByteArrayStore(buffer);
      shared = false;
    }
    buffer.write(offset, bytes);
  }

  protected byte[] readBytes(int offset) {
    return buffer.get(offset);
  }

  protected int readIntAt(int offset) {
    return ByteUtil.toInt(buffer.get(offset));
  }

  public static final LobBuffer concat(LobBuffer b1, LobBuffer b2) throws
      SQLException {
    ByteArrayStore a = b1.buffer, b = b2.buffer;
    a = ByteArrayStore.concat(a, b);
    // The result is not read-only and takes the mode of b1; the mode of b2 is not used.
    return new LobBuffer(a, false, b1.mode);
  }
}
