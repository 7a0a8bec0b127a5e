/*
 * Appends objects and byte arrays to a temporary random-access store that is opened on first
 * write, and reads them back by offset, optionally through an object cache. Records come in two
 * forms. Length-prefixed records begin with a 4-byte length header; their offset is either written
 * negated into a caller's key or returned. Headerless records are described by a 12-byte
 * descriptor written into a caller's buffer. Appends lock writeBuffer, which guards writePos, so
 * records lie back to back. Reads lock readBuffer while reusing it; cache lookups happen before
 * that lock.
 */
package com.dorlafen.cache;

import java.sql.SQLException;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteCursor;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ObjectCache;
import com.dorlafen.global.ObjectSerializer;
import com.dorlafen.global.ThreadPool;
import com.dorlafen.global.ValueHook;

/**
 * 在文件内的对象二进制序列读写实现类
 */
public class ObjectStore {

    private transient ThreadPool context;
    /**
     * Configuration passed to the store factory and read for the cache option; close sets it to
     * null.
     */
    private transient CacheConfig serializer;
    /**
     * Offset where the next record starts; only appends change it, always while holding the
     * writeBuffer lock.
     */
    private transient long writePos = 0;
    /**
     * readBuffer and writeBuffer are each reused by every read or append, and each also serves as
     * the lock for that reuse.
     */
    private transient ByteBuilder readBuffer;
    private transient ByteBuilder writeBuffer;
    /**
     * Volatile so the unlocked null check in ensureOpen sees a store fully opened by another
     * thread.
     */
    private transient volatile RandomAccessStore store = null;
    private transient boolean cacheEnabled;
    private transient volatile ObjectCache objectCache; // object cache
    protected final transient ValueHook config;

    public ObjectStore(ThreadPool factory, CacheConfig strategy, boolean cached, ValueHook config) {
        this.context = factory;
        this.serializer = strategy;
        this.cacheEnabled = cached;
        this.readBuffer = new ByteBuilder();
        this.writeBuffer = new ByteBuilder();
        this.config = config;
    }

    /**
     * Releases the store if the object is collected without close having been called.
     */
    @Override
    protected void finalize() {
        this.close();
    }

    /**
     * Double-checked opening. The cache is assigned before the volatile store, so a thread that
     * sees an open store also sees the cache.
     */
    public void ensureOpen() throws SQLException {
        if (this.store == null) {
            synchronized (this) {
                if (this.store == null) {
                    if (cacheEnabled) {
                        this.objectCache = new ObjectCache(1024, serializer.cacheOption);
                    }
                    this.store = SourceFactory.openStream(SourceFactory.createTemp("HXTT", serializer), 3, 4096, serializer, 64);
                }
            }
        }
    }

    /**
     * Errors from closing the store are dropped. Caching is switched off only if a cache had been
     * created.
     */
    public void close() {
        this.serializer = null;
        if (this.store != null) {
            try {
                this.store.close();
            } catch (SQLException ex) {
            }
            this.store = null;
        }
        if (objectCache != null) {
            objectCache = null;
            cacheEnabled = false;
        }
    }

    /**
     * Append a serialized object preceded by its 4-byte length.
     *
     * @param obj Object
     * @param key byte[], receives the negated offset of the record.
     * @param pos int, write the key from this offset.
     * @throws SQLException
     */
    public void appendObjectWithKey(Object obj, byte[] key, int pos) throws SQLException {
        ensureOpen();
        synchronized (this.writeBuffer) {
            this.writeBuffer.setLength(4); // write lazy header
            ObjectSerializer.serialize(this.writeBuffer, obj, this.config);
            // lazy write the header info: total record size
            this.writeBuffer.putInt(0, this.writeBuffer.getCount() - 4);

            // The key receives the record's start offset, cast to int and negated, in four bytes
            // at key[pos..pos+3]; a record at offset 100 gives -100.
            ByteUtils.writeInt((int) -this.writePos, key, pos, 4);

            this.store.writeRange(this.writePos, this.writeBuffer.getBuffer(), 0, this.writeBuffer.getCount());

            // Advances by header plus payload, so a 20-byte payload moves writePos by 24.
            this.writePos += this.writeBuffer.getCount();
        }
    }

    /**
     * Append raw bytes preceded by their 4-byte length.
     *
     * @param key   byte[], the bytes to append.
     * @param buf : byte[], receives the negated offset of the record.
     * @param pos : int, write the offset from this position.
     * @throws SQLException
     */
    public void writeKeyedBytes(byte[] key, byte[] buf, int pos) throws SQLException {
        // Writes the same length-prefixed layout as appendObjectWithKey, but sends header and
        // bytes straight to the store in two writes. Both writes stay inside the writeBuffer lock,
        // so no other append can take the same offset.
        ensureOpen();
        synchronized (this.writeBuffer) {
            this.store.writeIntAt(this.writePos, key.length);
            writeBuffer.putInt(0, key.length);
            ByteUtils.writeInt((int) -this.writePos, buf, pos, 4);

            // 4byte length + key.length;
            this.writePos += 4;
            this.store.writeRange(this.writePos, key, 0, key.length);
            this.writePos += key.length;
        }
    }

    /**
     * Reads the 4-byte length at offset key, then that many payload bytes from key+4 into the
     * shared readBuffer. The cache is only peeked here, never filled. The store must already be
     * open, since no open is attempted.
     */
    public Object readObject(int key) throws SQLException {
        if (cacheEnabled) {
            Object value = objectCache.peek(key);
            if (value != null) {
                return value;
            }
        }
        int reclen = this.store.readInt(key);
        key += 4; // shift the length info
        synchronized (this.readBuffer) {
            this.store.readRange(key, this.readBuffer.ensureCapacity(reclen), 0, reclen);
            this.readBuffer.setLength(reclen);
            return ObjectSerializer.deserialize(this.readBuffer, this.config);
        }
    }

    /**
     * Like readObject, but a miss deserializes the record and stores it in the cache.
     */
    public Object readObjectCached(int key) throws SQLException {
        if (cacheEnabled) {
            Object value = objectCache.get(key);
            if (value != null) {
                return value;
            }
        }
        int reclen = this.store.readInt(key);
        key += 4; // shift the length info
        synchronized (this.readBuffer) {
            this.store.readRange(key, this.readBuffer.ensureCapacity(reclen), 0, reclen);
            this.readBuffer.setLength(reclen);
            if (cacheEnabled) {
                Object value = ObjectSerializer.deserialize(this.readBuffer, this.config);
                // key was moved past the header, so key - 4 restores the record offset that later
                // lookups use.
                objectCache.put(key - 4, value);
                return value;
            } else {
                return ObjectSerializer.deserialize(this.readBuffer, this.config);
            }
        }
    }

    /**
     * Returns a length-prefixed record's payload as a new array sized by its header.
     */
    public byte[] readBytes(int key) throws SQLException {
        int reclen = store.readInt(key);
        byte[] blob = new byte[reclen];
        key += 4; // shift the offset
        store.readRange(key, blob, 0, blob.length);
        return blob;
    }

    /**
     * Copies the whole record, as many bytes as its header gives, into buf from pos and returns
     * that count; buf must have room for it.
     */
    public int readBytesInto(int key, byte[] buf, int pos, int len) throws SQLException {
        int reclen = store.readInt(key);
        key += 4; // shift the offset
        store.readRange(key, buf, pos, reclen);
        return reclen;
    }

    /**
     * Writes a headerless serialized object and describes it in buf from pos: a -1 marker byte,
     * the 8-byte offset at pos+1 and the 3-byte length at pos+9. The read methods that take a
     * buffer and position decode this descriptor.
     */
    public void appendObject(Object obj, byte[] buf, int pos) throws SQLException {
        ensureOpen();
        synchronized (this.writeBuffer) {
            this.writeBuffer.setLength(0); // clean it
            ObjectSerializer.serialize(this.writeBuffer, obj, this.config);
            this.store.writeRange(this.writePos, this.writeBuffer.getBuffer(), 0, this.writeBuffer.getCount());

            buf[pos] = -1;
            ByteUtils.writeLong(this.writePos, buf, pos + 1, 8);
            ByteUtils.writeInt(this.writeBuffer.getCount(), buf, pos + 9, 3);

            this.writePos += this.writeBuffer.getCount();
        }
    }

    /**
     * Uses the same descriptor as appendObject, for raw bytes written unchanged.
     */
    public void appendBytes(byte[] blob, byte[] buf, int pos) throws SQLException {
        ensureOpen();
        synchronized (this.writeBuffer) {
            this.store.writeRange(this.writePos, blob, 0, blob.length);

            buf[pos] = -1;
            ByteUtils.writeLong(this.writePos, buf, pos + 1, 8);
            ByteUtils.writeInt(blob.length, buf, pos + 9, 3);

            this.writePos += blob.length;
        }
    }

    /**
     * Decodes a descriptor from appendObject or appendBytes; the marker byte at pos is not
     * checked. The cache is peeked only for offsets below Integer.MAX_VALUE and is not filled.
     */
    public Object readObjectAt(byte[] buffer, int pos) throws SQLException {
        long key = ByteUtils.readLong(buffer, pos + 1, 8);

        if (cacheEnabled && key < Integer.MAX_VALUE) {
            Object value = objectCache.peek(key);
            if (value != null) {
                return value;
            }
        }

        int reclen = ByteUtils.readInt(buffer, pos + 9, 3);
        synchronized (this.readBuffer) {
            this.store.readRange(key, this.readBuffer.ensureCapacity(reclen), 0, reclen);
            this.readBuffer.setLength(reclen);
            return ObjectSerializer.deserialize(this.readBuffer, this.config);
        }
    }

    /**
     * Caching variant of readObjectAt. A miss at an offset below Integer.MAX_VALUE deserializes
     * the object and stores it under that offset.
     */
    public Object readObjectCachedAt(byte[] buffer, int pos) throws SQLException {
        long key = ByteUtils.readLong(buffer, pos + 1, 8);
        if (cacheEnabled && key < Integer.MAX_VALUE) {
            Object value = objectCache.get(key);
            if (value != null) {
                return value;
            }
        }

        int reclen = ByteUtils.readInt(buffer, pos + 9, 3);
        synchronized (this.readBuffer) {
            this.store.readRange(key, this.readBuffer.ensureCapacity(reclen), 0, reclen);
            this.readBuffer.setLength(reclen);
            if (cacheEnabled && key < Integer.MAX_VALUE) {
                Object value = ObjectSerializer.deserialize(this.readBuffer, this.config);
                objectCache.put(key, value);
                return value;
            } else {
                return ObjectSerializer.deserialize(this.readBuffer, this.config);
            }
        }
    }

    public byte[] readBytesAt(byte[] buffer, int pos) throws SQLException {
        long key = ByteUtils.readLong(buffer, pos + 1, 8);
        int reclen = ByteUtils.readInt(buffer, pos + 9, 3);
        byte[] blob = new byte[reclen];
        store.readRange(key, blob, 0, blob.length);
        return blob;
    }

    /**
     * A length of zero or less, or one beyond the record, means the whole record. With a 50-byte
     * record, 20 reads 20 bytes, while 0 or 80 reads 50.
     */
    public int readBytesRecord(byte[] buffer, int pos, byte[] target, int offset, int length) throws SQLException {
        long key = ByteUtils.readLong(buffer, pos + 1, 8);
        int reclen = ByteUtils.readInt(buffer, pos + 9, 3);
        int len = length;
        if (length <= 0 || length > reclen) {
            len = reclen;
        }
        store.readRange(key, target, offset, len);
        return len;
    }

    /**
     * Grows target to hold offset + reclen bytes and reads the record there; the builder's length
     * is left unchanged.
     */
    public int readBytesRecordInto(byte[] buffer, int pos, ByteBuilder target, int offset) throws SQLException {
        long key = ByteUtils.readLong(buffer, pos + 1, 8);
        int reclen = ByteUtils.readInt(buffer, pos + 9, 3);
        store.readRange(key, target.ensureCapacity(offset + reclen), offset, reclen);
        return reclen;
    }

    /**
     * Reads a length-prefixed record, such as one written by appendAndGetOffset, whose header sits
     * at key.
     */
    public Object readObjectAtPos(long key) throws SQLException {
        if (cacheEnabled && key < Integer.MAX_VALUE) {
            Object value = objectCache.get(key);
            if (value != null) {
                return value;
            }
        }

        int reclen;
        synchronized (this.readBuffer) {
            // A first read of up to 512 bytes often covers header and payload at once; reclen is
            // the count actually read.
            reclen = this.store.readRange(key, this.readBuffer.ensureCapacity(512), 0, 512);
            int rclen = ByteUtils.readInt(this.readBuffer.getBuffer(), 0, 4);
            // A 1000-byte payload makes a 1004-byte record. After 512 bytes have been read, the
            // other 492 are read from key+512 into the buffer at index 512.
            if (rclen + 4 > reclen) { // need to read more
                this.store.readRange(key + reclen, this.readBuffer.ensureCapacity(rclen + 4), reclen, rclen + 4 - reclen);
            }
            // Deserialization starts at index 4, past the length header.
            ByteCursor cursor = new ByteCursor(4);
            if (cacheEnabled && key < Integer.MAX_VALUE) {
                Object value = ObjectSerializer.deserializeFrom(this.readBuffer.getBuffer(), cursor, config);
                objectCache.put(key, value);
                return value;
            } else {
                return ObjectSerializer.deserializeFrom(this.readBuffer.getBuffer(), cursor, config);
            }
        }
    }

    /**
     * Same record layout as appendObjectWithKey, but the record offset is returned as a long
     * instead of being written into a key.
     */
    public long appendAndGetOffset(Object obj) throws SQLException {
        ensureOpen();
        synchronized (this.writeBuffer) {
            this.writeBuffer.setLength(4); // write lazy header
            ObjectSerializer.serialize(this.writeBuffer, obj, this.config);
            this.writeBuffer.putInt(0, this.writeBuffer.getCount() - 4);

            long offset = this.writePos;
            this.store.writeRange(this.writePos, this.writeBuffer.getBuffer(), 0, this.writeBuffer.getCount());
            this.writePos += this.writeBuffer.getCount();
            return offset;
        }
    }
}
