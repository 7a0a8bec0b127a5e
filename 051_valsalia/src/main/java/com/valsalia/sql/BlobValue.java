/*
 * Wraps a LobBuffer as a BaseBlob. Reads go straight to the buffer. Before appendBytes, setLength
 * or writeAt change anything, a shared buffer is replaced by a new LobBuffer built from it and the
 * flag is cleared, so later writes hit the private one.
 */
package com.valsalia.sql;

import com.valsalia.buffer.LobBuffer;
import com.valsalia.global.ByteConverter;

import java.sql.SQLException;

// Blob value backed by a buffer that is copied before the first change while shared
public class BlobValue extends BaseBlob {
  private transient LobBuffer buffer;

  public BlobValue(LobBuffer buffer, boolean shared, int limit) {
    super(shared, limit);
    this.buffer = buffer;
  }

  public int length() {
    return buffer.length();
  }

  public synchronized void appendBytes(byte[] bytes) {
    // Checking and swapping under the object lock means two concurrent writers cannot both replace
    // the shared buffer.
    if (shared) {
      buffer = new LobBuffer(buffer);
      shared = false;
    }

    buffer.append(bytes);
  }

  public synchronized void setLength(int offset) {
    if (shared) {
      buffer = new LobBuffer(buffer);
      shared = false;
    }
    buffer.setLength(offset);

  }

  public synchronized void writeAt(int writePosition, byte[] bytes) {
    if (shared) {
      buffer = new LobBuffer(buffer);
      shared = false;
    }

    buffer.write(writePosition, bytes);
  }

  protected byte[] readBytesAt(int offset) {
    return buffer.readBytes(offset);
  }

  protected int readIntAt(int offset) {
    return ByteConverter.toInt(buffer.readBytes(offset));
  }

  /**
   * The result is never marked shared and takes its limit from the first value only.
   */
  public final static BlobValue concat(BlobValue blobValue1, BlobValue blobValue2) throws SQLException {
    return new BlobValue(LobBuffer.concat(blobValue1.buffer, blobValue2.buffer), false, blobValue1.limit);
  }
}
