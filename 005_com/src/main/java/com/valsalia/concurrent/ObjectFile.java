/*
 * Appends encoded values and raw byte arrays to a random-access file and hands back references
 * that the read methods use to find them again. In one layout, writeObject, appendBytes and
 * appendObject put a four-byte length before the payload, and the first two store the negated
 * start position in the caller's array. In the other, the record writers store no prefix in the
 * file and fill a twelve-byte reference instead. Appends go to position, which only grows, under
 * the writeBuffer lock; reads serialise on readBuffer, and every seek-plus-transfer holds the file
 * lock. Only write methods call open, so a write or an explicit open must precede any read.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.CustomTypeHandler;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ThreadPool;
import com.dorlafen.global.ValueCodec;
import com.valsalia.cache.BoundedCache;

public class ObjectFile {
  private transient ThreadPool env;
  private transient StorageConfig store;
  /**
   * Offset of the next append, starting at 0. Writers advance it by exactly the bytes written
   * while holding writeBuffer.
   */
  private transient long position = 0L;
  /**
   * Reused decode space that also serves as the lock serialising readers, just as writeBuffer does
   * for writers.
   */
  private transient ByteBuilder readBuffer;
  private transient ByteBuilder writeBuffer;
  private transient RandomAccessFile file = null;
  private transient boolean cacheEnabled;
  /**
   * Keyed by int file position; lookups remove the entry they return.
   */
  private transient BoundedCache cache;

  protected final transient CustomTypeHandler codec;

  public ObjectFile(ThreadPool env, StorageConfig store, boolean cacheEnabled, CustomTypeHandler codec) {
    this.env = env;
    this.store = store;
    this.cacheEnabled = cacheEnabled;
    this.readBuffer = new ByteBuilder();
    this.writeBuffer = new ByteBuilder();
    this.codec = codec;
  }

  /**
   * Double-checks file so that only the first caller creates it: a resource is built by
   * FileFactory.createMemory from store and its file is opened in rw mode. The cache is created
   * only here, from 1024 and store.maxCacheEntries.
   */
  public void open() throws SQLException {
    if (file == null) {
      synchronized (this) {
        if (file == null) {
          ResourcePath node = FileFactory.createMemory("HXTT", store);

          try {
            file = new RandomAccessFile(((FileObject) node).file, "rw");
          } catch (IOException exception) {
            throw SqlErrors.createSqlException(exception.toString(), 393216);
          }

          if (cacheEnabled) {
            cache = new BoundedCache(1024, store.maxCacheEntries);
          }
        }
      }
    }
  }

  protected void finalize() {
    close();
  }

  /**
   * Drops store, closes the file while ignoring IOException, and discards the cache. Clearing
   * cacheEnabled keeps later reads from using the null cache.
   */
  public void close() {
    store = null;
    if (file != null) {
      try {
        file.close();
      } catch (IOException ignored) {
      }

      file = null;
    }
    if (cache != null) {
      cache = null;
      cacheEnabled = false;
    }
  }

  // Writes a 4-byte length followed by the encoded value and stores the negated file position in dst.
  public void writeObject(Object value, byte[] dst, int offset) throws SQLException {
    open();

    synchronized (writeBuffer) {
      // setSize(4) reserves the length slot, which is filled with the payload size after encoding.
      // For example, at position 100 a value encoding to 20 bytes writes 24 bytes at 100, puts
      // -100 in dst and moves position to 124.
      writeBuffer.setSize(4);
      ValueCodec.writeValueWith(writeBuffer, value, codec);

      writeBuffer.putBigEndianInt(0, writeBuffer.size() - 4);
      ByteCodec.writeIntBE((int) (-position), dst, offset, 4);

      synchronized (file) {
        try {
          file.seek(position);
          file.write(writeBuffer.rawBuffer(), 0, writeBuffer.size());
        } catch (IOException exception) {
          throw SqlErrors.createSqlException(exception.toString(), 393216);
        }
      }

      position += writeBuffer.size();
    }
  }

  /**
   * Uses the same layout as writeObject for a caller-supplied array. The prefix and the bytes are
   * written in two file-lock sections, both inside the writeBuffer lock, so no other append can
   * slip between them.
   */
  public void appendBytes(byte[] bytes, byte[] dst, int offset) throws SQLException {
    open();

    synchronized (writeBuffer) {
      writeBuffer.putBigEndianInt(0, bytes.length);
      synchronized (file) {
        try {
          file.seek(position);
          file.write(writeBuffer.rawBuffer(), 0, 4);
        } catch (IOException exception) {
          throw SqlErrors.createSqlException(exception.toString(), 393216);
        }
      }

      ByteCodec.writeIntBE((int) (-position), dst, offset, 4);
      position += 4L;
      synchronized (file) {
        try {
          file.seek(position);
          file.write(bytes, 0, bytes.length);
        } catch (IOException exception) {
          throw SqlErrors.createSqlException(exception.toString(), 393216);
        }
      }

      position += bytes.length;
    }

  }

  /**
   * The length prefix and then the payload are each read under both readBuffer and file.
   */
  public Object readAt(int pos) throws SQLException {
    // pos addresses the length prefix. A cache hit is removed and returned without touching the
    // file, and this method never adds to the cache.
    if (cacheEnabled) {
      Object cached = cache.remove(pos);
      if (cached != null) {
        return cached;
      }
    }

    int length;
    // The first locked section reads the four-byte length. The second reads that many bytes after
    // the prefix, and they are decoded with codec.
    synchronized (readBuffer) {
      synchronized (file) {
        try {
          file.seek(pos);
          file.read(readBuffer.ensureCapacity(4), 0, 4);
          length = readBuffer.readIntAt(0);
        } catch (IOException exception) {
          throw SqlErrors.createSqlException(exception.toString(), 393216);
        }
      }
    }

    pos += 4;
    synchronized (readBuffer) {
      synchronized (file) {
        try {
          file.seek(pos);
          file.read(readBuffer.ensureCapacity(length), 0, length);
        } catch (IOException exception) {
          throw SqlErrors.createSqlException(exception.toString(), 393216);
        }
      }

      readBuffer.setSize(length);
      return ValueCodec.readValueWith(readBuffer, codec);
    }
  }

  /**
   * Same as readAt, except that on a miss the decoded value is put in the cache before it is
   * returned.
   */
  public Object readObjectAt(int pos) throws SQLException {
    if (cacheEnabled) {
      Object cached = cache.remove(pos);
      if (cached != null) {
        return cached;
      }
    }

    int length;
    synchronized (readBuffer) {
      synchronized (file) {
        try {
          file.seek(pos);
          file.read(readBuffer.ensureCapacity(4), 0, 4);
          length = readBuffer.readIntAt(0);
        } catch (IOException exception) {
          throw SqlErrors.createSqlException(exception.toString(), 393216);
        }
      }
    }

    pos += 4;
    synchronized (readBuffer) {
      synchronized (file) {
        try {
          file.seek(pos);
          file.read(readBuffer.ensureCapacity(length), 0, length);
        } catch (IOException exception) {
          throw SqlErrors.createSqlException(exception.toString(), 393216);
        }
      }

      readBuffer.setSize(length);
      if (cacheEnabled) {
        Object value = ValueCodec.readValueWith(readBuffer, codec);
        cache.put(pos, value);
        return value;
      } else {
        return ValueCodec.readValueWith(readBuffer, codec);
      }
    }
  }

  public byte[] readBytesAt(int pos) throws SQLException {
    int length;
    synchronized (readBuffer) {
      synchronized (file) {
        try {
          file.seek(pos);
          file.read(readBuffer.ensureCapacity(4), 0, 4);
          length = readBuffer.readIntAt(0);
        } catch (IOException exception) {
          throw SqlErrors.createSqlException(exception.toString(), 393216);
        }
      }
    }

    // The payload read holds only the file lock because it fills a new array instead of
    // readBuffer.
    byte[] bytes = new byte[length];
    pos += 4;
    synchronized (file) {
      try {
        file.seek(pos);
        file.read(bytes, 0, length);
      } catch (IOException exception) {
        throw SqlErrors.createSqlException(exception.toString(), 393216);
      }
    }

    return bytes;
  }

  /**
   * Copies the payload into dst at offset and returns its length, so dst must have room for it.
   */
  public int readBytesInto(int pos, byte[] dst, int offset) throws SQLException {
    int length;
    synchronized (readBuffer) {
      synchronized (file) {
        try {
          file.seek(pos);
          file.read(readBuffer.ensureCapacity(4), 0, 4);
          length = readBuffer.readIntAt(0);
        } catch (IOException exception) {
          throw SqlErrors.createSqlException(exception.toString(), 393216);
        }
      }
    }

    pos += 4;
    synchronized (file) {
      try {
        file.seek(pos);
        file.read(dst, offset, length);
      } catch (IOException exception) {
        throw SqlErrors.createSqlException(exception.toString(), 393216);
      }
    }

    return length;
  }

  // The record reference is a 0xFF marker, an 8-byte file position and a 3-byte length.
  public void writeObjectRecord(Object value, byte[] dst, int offset) throws SQLException {
    open();

    synchronized (writeBuffer) {
      // The value is encoded with no prefix, so its length travels only in the reference, and
      // three bytes hold lengths up to 16777215. For example, a 20-byte encoding at position 100
      // fills dst with 0xFF, 100 in eight bytes and 20 in three, and moves position to 120.
      writeBuffer.setSize(0);
      ValueCodec.writeValueWith(writeBuffer, value, codec);
      synchronized (file) {
        try {
          file.seek(position);
          file.write(writeBuffer.rawBuffer(), 0, writeBuffer.size());
        } catch (IOException exception) {
          throw SqlErrors.createSqlException(exception.toString(), 393216);
        }
      }

      dst[offset] = -1;
      ByteCodec.writeLongBE(position, dst, offset + 1, 8);
      ByteCodec.writeIntBE(writeBuffer.size(), dst, offset + 9, 3);
      position += writeBuffer.size();
    }
  }

  /**
   * Record form for raw bytes: writes them unchanged at position and fills the same twelve-byte
   * reference.
   */
  public void writeBytesRecord(byte[] bytes, byte[] dst, int offset) throws SQLException {
    open();

    synchronized (writeBuffer) {
      synchronized (file) {
        try {
          file.seek(position);
          file.write(bytes, 0, bytes.length);
        } catch (IOException exception) {
          throw SqlErrors.createSqlException(exception.toString(), 393216);
        }
      }

      dst[offset] = -1;
      ByteCodec.writeLongBE(position, dst, offset + 1, 8);
      ByteCodec.writeIntBE(bytes.length, dst, offset + 9, 3);
      position += bytes.length;
    }
  }

  public Object readObjectRecord(byte[] record, int offset) throws SQLException {
    long pos = ByteCodec.readLongBE(record, offset + 1, 8);
    // The cache is consulted only for positions below Integer.MAX_VALUE because its keys are ints.
    // This method never adds to the cache.
    if (cacheEnabled && pos < 2147483647L) {
      Object cached = cache.remove((int) pos);
      if (cached != null) {
        return cached;
      }
    }

    int length = ByteCodec.readUnsigned(record, offset + 9, 3);
    synchronized (readBuffer) {
      synchronized (file) {
        try {
          file.seek(pos);
          file.read(readBuffer.ensureCapacity(length), 0, length);
        } catch (IOException exception) {
          throw SqlErrors.createSqlException(exception.toString(), 393216);
        }
      }

      readBuffer.setSize(length);
      return ValueCodec.readValueWith(readBuffer, codec);
    }
  }

  /**
   * Same as readObjectRecord, but on a miss it caches the decoded value when the position fits in
   * an int.
   */
  public Object readObjectRecordCached(byte[] record, int offset) throws SQLException {
    long pos = ByteCodec.readLongBE(record, offset + 1, 8);
    if (cacheEnabled && pos < 2147483647L) {
      Object cached = cache.remove((int) pos);
      if (cached != null) {
        return cached;
      }
    }

    int length = ByteCodec.readUnsigned(record, offset + 9, 3);
    synchronized (readBuffer) {
      synchronized (file) {
        try {
          file.seek(pos);
          file.read(readBuffer.ensureCapacity(length), 0, length);
        } catch (IOException exception) {
          throw SqlErrors.createSqlException(exception.toString(), 393216);
        }
      }

      readBuffer.setSize(length);
      if (cacheEnabled && pos < 2147483647L) {
        Object value = ValueCodec.readValueWith(readBuffer, codec);
        cache.put((int) pos, value);
        return value;
      } else {
        return ValueCodec.readValueWith(readBuffer, codec);
      }
    }
  }

  /**
   * Reads the referenced bytes into a new array under the file lock alone.
   */
  public byte[] readBytesRecord(byte[] record, int offset) throws SQLException {
    long pos = ByteCodec.readLongBE(record, offset + 1, 8);
    int length = ByteCodec.readUnsigned(record, offset + 9, 3);
    byte[] bytes = new byte[length];
    synchronized (file) {
      try {
        file.seek(pos);
        file.read(bytes, 0, length);
      } catch (IOException exception) {
        throw SqlErrors.createSqlException(exception.toString(), 393216);
      }
    }

    return bytes;
  }

  public int readBytesRecordInto(byte[] record, int offset, byte[] dst, int dstPos) throws SQLException {
    long pos = ByteCodec.readLongBE(record, offset + 1, 8);
    int length = ByteCodec.readUnsigned(record, offset + 9, 3);
    synchronized (file) {
      try {
        file.seek(pos);
        file.read(dst, dstPos, length);
      } catch (IOException exception) {
        throw SqlErrors.createSqlException(exception.toString(), 393216);
      }
    }

    return length;
  }

  /**
   * Grows dst to len + length and reads the payload starting at index len, so it follows the first
   * len bytes; returns length.
   */
  public int readBytesRecordBuffer(byte[] record, int offset, ByteBuilder dst, int len) throws SQLException {
    long pos = ByteCodec.readLongBE(record, offset + 1, 8);
    int length = ByteCodec.readUnsigned(record, offset + 9, 3);
    synchronized (file) {
      try {
        file.seek(pos);
        file.read(dst.ensureCapacity(len + length), len, length);
      } catch (IOException exception) {
        throw SqlErrors.createSqlException(exception.toString(), 393216);
      }
    }

    return length;
  }

  public Object readObjectAtOffset(long offset) throws SQLException {
    if (cacheEnabled && offset < 2147483647L) {
      Object cached = cache.remove((int) offset);
      if (cached != null) {
        return cached;
      }
    }

    synchronized (readBuffer) {
      int bytesRead;
      synchronized (file) {
        try {
          file.seek(offset);
          // The first read takes up to 512 bytes, enough for short records in a single read.
          bytesRead = file.read(readBuffer.ensureCapacity(512), 0, 512);
        } catch (IOException exception) {
          throw SqlErrors.createSqlException(exception.toString(), 393216);
        }
      }

      // Read the rest of the record when it is longer than the first chunk.
      int length = ByteCodec.readUnsigned(readBuffer.rawBuffer(), 0, 4);
      // For example, a length of 1000 with 512 bytes read fetches 1004 - 512 = 492 more bytes from
      // offset + 512.
      if (length + 4 > bytesRead) {
        synchronized (file) {
          try {
            file.seek(offset + bytesRead);
            file.read(readBuffer.ensureCapacity(length + 4), bytesRead, length + 4 - bytesRead);
          } catch (IOException exception) {
            throw SqlErrors.createSqlException(exception.toString(), 393216);
          }
        }
      }

      int[] index = ValueCodec.newCursor();
      // The cursor starts at 4 to skip the length prefix.
      index[0] = 4;
      if (cacheEnabled && offset < 2147483647L) {
        Object value = ValueCodec.readBytesWith(readBuffer.rawBuffer(), index, codec);
        cache.put((int) offset, value);
        return value;
      } else {
        return ValueCodec.readBytesWith(readBuffer.rawBuffer(), index, codec);
      }
    }
  }

  /**
   * Writes the same prefixed layout as writeObject but returns the start offset instead of filling
   * a reference array.
   */
  public long appendObject(Object value) throws SQLException {
    open();
    synchronized (writeBuffer) {
      writeBuffer.setSize(4);
      ValueCodec.writeValueWith(writeBuffer, value, codec);
      writeBuffer.putBigEndianInt(0, writeBuffer.size() - 4);

      long pos = position;
      synchronized (file) {
        try {
          file.seek(position);
          file.write(writeBuffer.rawBuffer(), 0, writeBuffer.size());
        } catch (IOException exception) {
          throw SqlErrors.createSqlException(exception.toString(), 393216);
        }
      }

      position += writeBuffer.size();
      return pos;
    }
  }

}
