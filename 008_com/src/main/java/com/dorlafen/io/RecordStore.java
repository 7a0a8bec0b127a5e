/*
 * Appends serialized values or raw bytes to a lazily created temporary LOB stream at an
 * ever-growing position, and reads them back by position. One layout is a 4-byte length prefix
 * then the payload; its start is either returned or stored negated in a caller's 4-byte slot. The
 * other has no prefix; its start and length go into a caller's 12-byte slot. Writes hold
 * writeBuffer's lock while writing and advancing position, and decoding reads hold readBuffer's
 * lock. An optional cache keyed by position can serve decoded values.
 */
package com.dorlafen.io;

import java.sql.SQLException;

public class RecordStore {
  public RecordStore(com.dorlafen.global.ThreadPool dataSource, ConnectionSettings config, boolean log, com.dorlafen.global.CustomCodec serializer) {
    this.dataSource = dataSource;
    this.config = config;
    this.useCache = log;
    this.readBuffer = new com.dorlafen.global.BinaryBuffer();
    this.writeBuffer = new com.dorlafen.global.BinaryBuffer();
    this.serializer = serializer;
  }

  private transient com.dorlafen.global.ThreadPool dataSource;
  private transient ConnectionSettings config;
  /**
   * Offset where the next record is written; it starts at 0 and is advanced only inside
   * writeBuffer's lock.
   */
  private transient long position = 0L;
  private transient com.dorlafen.global.BinaryBuffer readBuffer;
  private transient com.dorlafen.global.BinaryBuffer writeBuffer;
  /**
   * Created by initialize; volatile so that the double-checked null test sees a fully assigned
   * reference.
   */
  private transient volatile AbstractLobStream lobStream = null;

  /**
   * Set from the log constructor argument. When true, initialize also builds the cache; close
   * turns it off.
   */
  private transient boolean useCache;

  private transient com.dorlafen.global.SizeLimitedLongCache cache;

  protected final transient com.dorlafen.global.CustomCodec serializer;

  /**
   * Double-checked creation: the unlocked null test skips locking once the stream exists, and the
   * locked test keeps two threads from both creating it.
   */
  public void initialize() throws SQLException {
    if (this.lobStream == null)
      synchronized (this) {
        if (this.lobStream == null) {
          if (this.useCache) {
            this.cache = new com.dorlafen.global.SizeLimitedLongCache(1024, this.config.cacheCapacity);
          }
          this.lobStream = StorageFactory.openWithBuffer(StorageFactory.createTempStorage("DBTEMP", this.config), 3, 4096, this.config, 64);
        } 
      }  
  }

  @Override
  protected void finalize() {
    close();
  }

  /**
   * Drops config and the stream, ignoring any error from closing it, then disables caching.
   */
  public void close() {
    this.config = null;
    if (this.lobStream != null) {
      try {
        this.lobStream.close();
      } catch (SQLException error) {}

      this.lobStream = null;
    } 
    if (this.cache != null) {
      this.cache = null;
      this.useCache = false;
    } 
  }

  /**
   * Reserves 4 bytes at the front of writeBuffer, serializes value after them, and then fills them
   * with the payload length. The caller's 4-byte slot at buf[offset] receives the negated start
   * offset, so a record at 100 stores -100. The frame is then written and position moves past it.
   */
  public void writeObject(Object value, byte[] buf, int offset) throws SQLException {
    initialize();
    synchronized (this.writeBuffer) {

      this.writeBuffer.setLength(4);
      com.dorlafen.global.ValueCodec.writeValue(this.writeBuffer, value, this.serializer);

      this.writeBuffer.putIntAt(0, this.writeBuffer.getLength() - 4);

      com.dorlafen.global.ByteCodec.writeLong((int)-this.position, buf, offset, 4);

      this.lobStream.writeAt2(this.position, this.writeBuffer.getBuffer(), 0, this.writeBuffer.getLength());

      this.position += this.writeBuffer.getLength();
    } 
  }

  /**
   * Writes data as a 4-byte length followed by the bytes and puts the negated start offset into
   * index; position advances by 4 + data.length.
   */
  public void writeRecord(byte[] data, byte[] index, int indexOffset) throws SQLException {
    initialize();
    synchronized (this.writeBuffer) {

      this.lobStream.writeIntAt(this.position, data.length);


      this.writeBuffer.putIntAt(0, data.length);

      com.dorlafen.global.ByteCodec.writeLong((int)-this.position, index, indexOffset, 4);

      this.position += 4L;

      this.lobStream.writeAt2(this.position, data, 0, data.length);

      this.position += data.length;
    } 
  }

  /**
   * Reads a length-prefixed record at position. A cache hit is removed from the cache when
   * returned. Like the other reads, it uses lobStream without calling initialize, so a write must
   * have come first.
   */
  public Object readObjectAt(int position) throws SQLException {
    if (this.useCache) {
      Object value = this.cache.remove(position);
      if (value != null) {
        return value;
      }
    } 

    int length = this.lobStream.readBigEndianInt(position);

    Object value;
    position += 4;
    // readBuffer is shared by every decoding read, so the fill and the decode both happen under
    // its lock.
    synchronized (this.readBuffer) {

      this.lobStream.writeAt(position, this.readBuffer.bufferWithCapacity(length), 0, length);

      this.readBuffer.setLength(length);

      value = com.dorlafen.global.ValueCodec.readValue(this.readBuffer, this.serializer);
    } 

    return value;
  }

  /**
   * Like readObjectAt, but a cache hit stays in the cache and a freshly decoded value is stored in
   * it.
   */
  public Object readObjectAtCached(int position) throws SQLException {
    if (this.useCache) {
      Object value = this.cache.get(position);
      if (value != null) {
        return value;
      }
    } 

    int length = this.lobStream.readBigEndianInt(position);
    position += 4;
    synchronized (this.readBuffer) {

      this.lobStream.writeAt(position, this.readBuffer.bufferWithCapacity(length), 0, length);

      this.readBuffer.setLength(length);
      if (this.useCache) {
        Object value = com.dorlafen.global.ValueCodec.readValue(this.readBuffer, this.serializer);
        this.cache.put(position, value);
        return value;
      } 
      
      return com.dorlafen.global.ValueCodec.readValue(this.readBuffer, this.serializer);
    } 
  }

  /**
   * Returns a new array sized by the record's length prefix.
   */
  public byte[] readBytesAt(int position) throws SQLException {
    int length = this.lobStream.readBigEndianInt(position);

    byte[] value = new byte[length];
    position += 4;

    this.lobStream.writeAt(position, value, 0, length);

    return value;
  }

  /**
   * A positive capacity below the stored length shortens the copy, while zero or a negative
   * capacity copies everything. A stored 50 with capacity 20 copies and returns 20.
   */
  public int readBytesInto(int position, byte[] value, int offset, int capacity) throws SQLException {
    int length = this.lobStream.readBigEndianInt(position);
    position += 4;
    if (capacity > 0 && capacity < length) {
      length = capacity;
    }

    this
      
      .lobStream.writeAt(position, value, offset, length);


    
    return length;
  }

  /**
   * Writes the serialized value with no length prefix and describes it in a 12-byte slot: -1 at
   * buf[offset], the 8-byte start offset at offset + 1 and the 3-byte length at offset + 9.
   */
  public void writeObjectRecord(Object value, byte[] buf, int offset) throws SQLException {
    initialize();
    synchronized (this.writeBuffer) {

      this.writeBuffer.setLength(0);
      com.dorlafen.global.ValueCodec.writeValue(this.writeBuffer, value, this.serializer);

      this.lobStream.writeAt2(this.position, this.writeBuffer.getBuffer(), 0, this.writeBuffer.getLength());

      buf[offset] = -1;
      com.dorlafen.global.ByteCodec.writeLong(this.position, buf, offset + 1, 8);
      com.dorlafen.global.ByteCodec.writeLong(this.writeBuffer.getLength(), buf, offset + 9, 3);

      this.position += this.writeBuffer.getLength();
    } 
  }

  /**
   * Same slot layout as writeObjectRecord, for raw bytes.
   */
  public void writeBytesRecord(byte[] data, byte[] index, int indexOffset) throws SQLException {
    initialize();
    synchronized (this.writeBuffer) {

      this.lobStream.writeAt2(this.position, data, 0, data.length);

      index[indexOffset] = -1;
      com.dorlafen.global.ByteCodec.writeLong(this.position, index, indexOffset + 1, 8);
      com.dorlafen.global.ByteCodec.writeLong(data.length, index, indexOffset + 9, 3);

      this.position += data.length;
    } 
  }

  /**
   * Decodes the record that a 12-byte slot describes. The cache is consulted only for start
   * offsets below Integer.MAX_VALUE, and a hit is removed.
   */
  public Object readObjectRecord(byte[] buf, int offset) throws SQLException {
    long position = com.dorlafen.global.ByteCodec.readLong(buf, offset + 1, 8);
    if (this.useCache && position < 2147483647L) {
      Object value = this.cache.remove(position);
      if (value != null) {
        return value;
      }
    } 

    int length = com.dorlafen.global.ByteCodec.readInt(buf, offset + 9, 3);

    Object value;

    synchronized (this.readBuffer) {

      this.lobStream.writeAt(position, this.readBuffer.bufferWithCapacity(length), 0, length);

      this.readBuffer.setLength(length);

      value = com.dorlafen.global.ValueCodec.readValue(this.readBuffer, this.serializer);
    } 

    return value;
  }

  /**
   * Like readObjectRecord, but a hit stays cached and a new decode is cached, both under the same
   * offset limit.
   */
  public Object readObjectRecordCached(byte[] buf, int offset) throws SQLException {
    long position = com.dorlafen.global.ByteCodec.readLong(buf, offset + 1, 8);
    if (this.useCache && position < 2147483647L) {
      Object value = this.cache.get(position);
      if (value != null) {
        return value;
      }
    } 

    int length = com.dorlafen.global.ByteCodec.readInt(buf, offset + 9, 3);

    synchronized (this.readBuffer) {

      this.lobStream.writeAt(position, this.readBuffer.bufferWithCapacity(length), 0, length);

      this.readBuffer.setLength(length);
      if (this.useCache && position < 2147483647L) {
        Object value = com.dorlafen.global.ValueCodec.readValue(this.readBuffer, this.serializer);

        this.cache.put(position, value);
        return value;
      } 
      
      return com.dorlafen.global.ValueCodec.readValue(this.readBuffer, this.serializer);
    } 
  }

  
  public byte[] readBytesRecord(byte[] buf, int offset) throws SQLException {
    long position = com.dorlafen.global.ByteCodec.readLong(buf, offset + 1, 8);
    int length = com.dorlafen.global.ByteCodec.readInt(buf, offset + 9, 3);
    byte[] value = new byte[length];

    this.lobStream.writeAt(position, value, 0, length);

    return value;
  }

  
  /**
   * A positive length no larger than the stored one shortens the copy; the count copied is
   * returned.
   */
  public int readRecordInto(byte[] buf, int offset, byte[] value, int index, int length) throws SQLException {
    long position = com.dorlafen.global.ByteCodec.readLong(buf, offset + 1, 8);

    int realLength = com.dorlafen.global.ByteCodec.readInt(buf, offset + 9, 3);

    if (length > 0 && length <= realLength) {
      realLength = length;
    }

    this
      
      .lobStream.writeAt(position, value, index, realLength);


    
    return realLength;
  }

  
  /**
   * Places the record at index size of value, growing it to size + length, and returns the stored
   * length.
   */
  public int readRecordIntoBuffer(byte[] buf, int offset, com.dorlafen.global.BinaryBuffer value, int size) throws SQLException {
    long position = com.dorlafen.global.ByteCodec.readLong(buf, offset + 1, 8);

    int length = com.dorlafen.global.ByteCodec.readInt(buf, offset + 9, 3);

    this
      
      .lobStream.writeAt(position, value.bufferWithCapacity(size + length), size, length);


    
    return length;
  }

  /**
   * Reads a length-prefixed record, needing only one 512-byte read when the whole frame fits.
   */
  public Object readObjectAtPosition(long position) throws SQLException {
    if (this.useCache && position < 2147483647L) {
      Object value = this.cache.get(position);
      if (value != null) {
        return value;
      }
    } 

    synchronized (this.readBuffer) {

      int readLength = this.lobStream.writeAt(position, this.readBuffer.bufferWithCapacity(512), 0, 512);

      int length = com.dorlafen.global.ByteCodec.readInt(this.readBuffer.getBuffer(), 0, 4);
      
      // Fetch the rest of the record when it is longer than the first chunk
      if (length + 4 > readLength) {
        // A stored length of 1000 makes a 1004-byte frame; after a 512-byte first read, the
        // remaining 492 bytes come from position + 512 into index 512.
        this.lobStream.writeAt(position + readLength, this.readBuffer.bufferWithCapacity(length + 4), readLength, length + 4 - readLength);
      }

      com.dorlafen.global.MutableInt pos = new com.dorlafen.global.MutableInt();
      // Decoding starts just after the 4-byte length prefix.
      pos.set(4);
      if (this.useCache && position < 2147483647L) {
        Object value = com.dorlafen.global.ValueCodec.readValue(this.readBuffer
            .getBuffer(), pos, this.serializer);
        
        this.cache.put(position, value);
        return value;
      } 
      
      return com.dorlafen.global.ValueCodec.readValue(this.readBuffer.getBuffer(), pos, this.serializer);
    } 
  }

  /**
   * Uses the same frame as writeObject but returns the start offset. A 20-byte payload writes 24
   * bytes and advances position by 24.
   */
  public long appendObject(Object value) throws SQLException {
    initialize();
    synchronized (this.writeBuffer) {

      this.writeBuffer.setLength(4);
      com.dorlafen.global.ValueCodec.writeValue(this.writeBuffer, value, this.serializer);

      this.writeBuffer.putIntAt(0, this.writeBuffer.getLength() - 4);

      long position = this.position;

      this.lobStream.writeAt2(this.position, this.writeBuffer.getBuffer(), 0, this.writeBuffer.getLength());

      this.position += this.writeBuffer.getLength();

      return position;
    } 
  }
}
