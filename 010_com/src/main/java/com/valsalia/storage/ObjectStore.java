/*
 * Keeps serialized objects and byte blocks in a temporary file that is created on the first write.
 * Blocks are appended back to back at writePos, which only grows. Two layouts are written. One is
 * a block with a 4-byte length prefix, whose negated offset (writeObject, writeRaw) or plain
 * offset (appendObject) goes back to the caller. The other is an unprefixed block described by a
 * 12-byte reference record that the caller keeps. Each read method takes the matching offset or
 * record, seeks and reads under the file lock, and the Caching variants and readObjectAt also fill
 * an optional cache keyed by int offset.
 */
package com.valsalia.storage;

import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.WorkerPool;
import com.dorlafen.global.Context;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.SerialBuffer;
import com.valsalia.global.IntObjectCache;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

public class ObjectStore {
    private transient WorkerPool    settings;
    /**
     * Config handed to createTempFile; its cacheOption is given to the cache. close sets it to
     * null.
     */
    private transient StorageConfig   owner;
    /**
     * Offset where the next block goes; starts at 0 and each write adds the bytes it wrote, so
     * blocks sit back to back.
     */
    private transient long            writePos   = 0;
    /**
     * Reused staging buffer for reads; each read that uses it holds its lock, so concurrent reads
     * do not overwrite each other's bytes.
     */
    private transient SerialBuffer    readBuf;
    /**
     * Reused staging buffer for writes; its lock also guards writePos, so appends are serialized
     * and never overlap.
     */
    private transient SerialBuffer    writeBuf;
    /**
     * Volatile so the unlocked null check in ensureFileOpen sees a handle published inside the
     * synchronized block.
     */
    private transient volatile RandomAccessFile file = null; // temp file for object storage
    /**
     * When true, ensureFileOpen creates the cache and the read methods consult it; close turns it
     * off.
     */
    private transient boolean         cacheEnabled;
    /**
     * Maps a block's start offset, as an int, to its deserialized object; stays null until
     * ensureFileOpen runs with caching on.
     */
    private transient IntObjectCache  cache;

    /**
     * Passed to every serialize and readObject call on the buffers.
     */
    protected final transient Context codec;

    public ObjectStore(WorkerPool settings, StorageConfig tempCtx, boolean cacheFlag, Context provider) {
        this.settings = settings;
        this.owner = tempCtx;
        this.cacheEnabled = cacheFlag;
        readBuf = new SerialBuffer();
        writeBuf = new SerialBuffer();
        this.codec = provider;
    }

    /**
     * Creates the temp file once, plus the cache (1024 as its first argument) if caching is on;
     * later calls return after the first null check. The read methods do not call this, so a read
     * expects an earlier write to have opened the file.
     */
    public void ensureFileOpen() throws SQLException {
        if (file == null) {
            synchronized (this) { // double-checked locking
                if (file == null) {
                    VfsEntry tmp = StorageFactory.createTempFile("DBTMP", owner);
                    if (cacheEnabled) {
                        cache = new IntObjectCache(1024, owner.cacheOption);
                    }
                    try {
                        // The cast expects createTempFile to return a DiskFile; an IOException
                        // while opening becomes an SQLException.
                        file = new RandomAccessFile(((DiskFile) tmp).file, "rw");
                    } catch (IOException e) {
                        throw ErrorFactory.create(e.toString(), 393216);
                    }
                }
            }
        }
    }

    /**
     * Releases the file when the store is collected without an explicit close.
     */
    @Override
    protected void finalize() {
        close();
    }

    /**
     * Close errors are ignored. Turning cacheEnabled off makes later reads skip the dropped cache
     * instead of dereferencing it.
     */
    public void close() {
        owner = null;
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {}
            file = null;
        }
        if (cache != null) {
            cache = null;
            cacheEnabled = false;
        }
    }

    // 写入带长度前缀的序列化数据块, 并把其位置的负值存入 buffer[off..off+4]
    public void writeObject(Object data, byte[] buffer, int off) throws SQLException {
        ensureFileOpen();
        synchronized (writeBuf) {
            // Reserves 4 bytes at the front for the length, filled in after serializing. Example:
            // a 20-byte serialized value makes size 24, the prefix holds 20, and the block spans
            // writePos to writePos + 23.
            writeBuf.setSize(4);
            writeBuf.serialize(data, codec);
            writeBuf.putInt(0, writeBuf.size() - 4);
            // Stored before writePos advances, so it is this block's start, negated; the read
            // methods seek to the positive offset.
            ByteUtil.writeInt((int) -writePos, buffer, off, 4);
            synchronized (file) {
                try {
                    file.seek(writePos);
                    file.write(writeBuf.getBuffer(), 0, writeBuf.size());
                } catch (IOException e) {
                    throw ErrorFactory.create(e.toString(), 393216);
                }
            } // end synchronized
            // Advanced only after the write succeeds; on an IOException writePos stays where it
            // was.
            writePos += writeBuf.size();
        } // end synchronized
    }

    // 写入带长度前缀的数据块, 并把其位置的负值存入 b[offset..offset+4]
    public void writeRaw(byte[] buffer, byte[] b, int offset) throws SQLException {
        ensureFileOpen();
        synchronized (writeBuf) {
            // Only the first 4 bytes of writeBuf are used here, as scratch for the length prefix;
            // the payload is written straight from buffer.
            writeBuf.putInt(0, buffer.length);
            synchronized (file) {
                try {
                    file.seek(writePos);
                    file.write(writeBuf.getBuffer(), 0, 4);
                } catch (IOException e) {
                    throw ErrorFactory.create(e.toString(), 393216);
                }
            } // end synchronized
            // Taken after the prefix write but before writePos moves past it, so it is the block
            // start, negated.
            ByteUtil.writeInt((int) -writePos, b, offset, 4);
            writePos += 4;
            synchronized (file) {
                try {
                    file.seek(writePos);
                    file.write(buffer, 0, buffer.length);
                } catch (IOException e) {
                    throw ErrorFactory.create(e.toString(), 393216);
                }
            } // end synchronized

            writePos += buffer.length;
        } // end synchronized
    }

    // 根据指定位置处的数据块, 解析出相应的序列化对象
    public Object readObject(int start) throws SQLException {
        // Returns a cached object if present, but unlike readObjectCaching it never adds to the
        // cache.
        if (cacheEnabled) {
            Object o = cache.get(start);
            if (o != null) {
                return o;
            }
        }

        int dataLen;
        synchronized (readBuf) {
            synchronized (file) {
                try {
                    // The first read gets the 4-byte length prefix at start; the second reads that
                    // many bytes just after it.
                    file.seek(start);
                    file.read(readBuf.ensureBuffer(4), 0, 4);
                    dataLen = readBuf.getInt(0);
                } catch (IOException e) {
                    throw ErrorFactory.create(e.toString(), 393216);
                }
                start += 4;
            } // end synchronized
            synchronized (file) {
                try {
                    file.seek(start);
                    file.read(readBuf.ensureBuffer(dataLen), 0, dataLen);
                } catch (IOException e) {
                    throw ErrorFactory.create(e.toString(), 393216);
                }
            } // end synchronized
            // setSize limits deserialization to dataLen bytes, since the reused buffer can be
            // larger from earlier reads.
            readBuf.setSize(dataLen);
            return readBuf.readObject(codec);
        } // end synchronized
    }

    // 根据指定位置处的数据块, 解析出相应的序列化对象
    public Object readObjectCaching(int start) throws SQLException {
        // Same read as readObject, but a miss stores the result under the block's start offset.
        if (cacheEnabled) {
            Object o = cache.get(start);
            if (o != null) {
                return o;
            }
        }

        int dataLen;
        synchronized (readBuf) {
            synchronized (file) {
                try {
                    file.seek(start);
                    file.read(readBuf.ensureBuffer(4), 0, 4);
                    dataLen = readBuf.getInt(0);
                } catch (IOException e) {
                    throw ErrorFactory.create(e.toString(), 393216);
                }
                start += 4;
            } // end synchronized
            synchronized (file) {
                try {
                    file.seek(start);
                    file.read(readBuf.ensureBuffer(dataLen), 0, dataLen);
                } catch (IOException e) {
                    throw ErrorFactory.create(e.toString(), 393216);
                }
            } // end synchronized
            readBuf.setSize(dataLen);
            if (cacheEnabled) {
                Object ret = readBuf.readObject(codec);
                // start was moved past the prefix, so start - 4 is the key that both read methods
                // look up.
                cache.put(start - 4, ret);
                return ret;
            } else {
                return readBuf.readObject(codec);
            }
        } // end synchronized
    }

    // 把指定位置处带长度前缀的数据块读入新数组
    public byte[] readBytes(int start) throws SQLException {
        // Copies the payload of a length-prefixed block into a new array of exactly its length;
        // readBuf is locked only for the prefix read.
        int dataLen;
        synchronized (readBuf) {
            synchronized (file) {
                try {
                    file.seek(start);
                    file.read(readBuf.ensureBuffer(4), 0, 4);
                    dataLen = readBuf.getInt(0);
                } catch (IOException e) {
                    throw ErrorFactory.create(e.toString(), 393216);
                }
            }
        }
        byte[] ret = new byte[dataLen];
        start += 4;
        synchronized (file) {
            try {
                file.seek(start);
                file.read(ret, 0, dataLen);
            } catch (IOException e) {
                throw ErrorFactory.create(e.toString(), 393216);
            }
        } // end synchronized
        return ret;
    }

    /**
     * Like readBytes but copies into buffer at off, which needs room for dataLen bytes. Returns
     * the prefix length, not the count read.
     */
    public int readBytesInto(int start, byte[] buffer, int off) throws SQLException {
        int dataLen;
        synchronized (readBuf) {
            synchronized (file) {
                try {
                    file.seek(start);
                    file.read(readBuf.ensureBuffer(4), 0, 4);
                    dataLen = readBuf.getInt(0);
                } catch (IOException e) {
                    throw ErrorFactory.create(e.toString(), 393216);
                }
            }
        }
        start += 4;
        synchronized (file) {
            try {
                file.seek(start);
                file.read(buffer, off, dataLen);
            } catch (IOException e) {
                throw ErrorFactory.create(e.toString(), 393216);
            }
        } // end synchronized
        return dataLen;
    }

    /**
     * Appends the serialized value with no length prefix and fills a 12-byte reference at r[off]:
     * byte 255, the 8-byte offset at off + 1 and the length in 3 bytes at off + 9.
     */
    public void writeObjectRef(Object data, byte[] r, int off) throws SQLException {
        ensureFileOpen();
        synchronized (writeBuf) {
            // Size 0: no prefix is reserved, because the length lives in the reference record.
            writeBuf.setSize(0);
            writeBuf.serialize(data, codec);
            synchronized (file) {
                try {
                    file.seek(writePos);
                    file.write(writeBuf.getBuffer(), 0, writeBuf.size());
                } catch (IOException e) {
                    throw ErrorFactory.create(e.toString(), 393216);
                }
            } // end synchronized
            // The record is filled only after the write succeeded, so it never points at unwritten
            // bytes.
            r[off] = (byte) 255;
            ByteUtil.writeLong(writePos, r, off + 1, 8);
            ByteUtil.writeInt(writeBuf.size(), r, off + 9, 3);
            writePos += writeBuf.size();
        } // end synchronized
    }

    /**
     * Same record layout as writeObjectRef, for bytes written as they are. writeBuf is locked only
     * to serialize appends and guard writePos.
     */
    public void writeRawRef(byte[] data, byte[] r, int off) throws SQLException {
        ensureFileOpen();
        synchronized (writeBuf) {
            synchronized (file) {
                try {
                    file.seek(writePos);
                    file.write(data, 0, data.length);
                } catch (IOException e) {
                    throw ErrorFactory.create(e.toString(), 393216);
                }
            } // end synchronized
            r[off] = (byte) 255;
            ByteUtil.writeLong(writePos, r, off + 1, 8);
            ByteUtil.writeInt(data.length, r, off + 9, 3);
            writePos += data.length;
        } // end synchronized
    }

    public Object readObjectRef(byte[] r, int off) throws SQLException {
        // Offset and length come from a record made by writeObjectRef or writeRawRef. The cache is
        // keyed by int, so it is consulted only for offsets below Integer.MAX_VALUE, and misses
        // are not stored.
        long start = ByteUtil.readLong(r, off + 1, 8);
        if (cacheEnabled && start < Integer.MAX_VALUE) {
            Object o = cache.get((int) start);
            if (o != null) {
                return o;
            }
        }
        int dataLen = ByteUtil.readInt(r, off + 9, 3);
        synchronized (readBuf) {
            synchronized (file) {
                try {
                    file.seek(start);
                    file.read(readBuf.ensureBuffer(dataLen), 0, dataLen);
                } catch (IOException e) {
                    throw ErrorFactory.create(e.toString(), 393216);
                }
            } // end synchronized
            readBuf.setSize(dataLen);
            return readBuf.readObject(codec);
        } // end synchronized
    }

    public Object readObjectRefCaching(byte[] r, int off) throws SQLException {
        // As readObjectRef, but a miss with an int-sized offset stores the object under that
        // offset.
        long start = ByteUtil.readLong(r, off + 1, 8);
        if (cacheEnabled && start < Integer.MAX_VALUE) {
            Object o = cache.get((int) start);
            if (o != null) {
                return o;
            }
        }
        int dataLen = ByteUtil.readInt(r, off + 9, 3);
        synchronized (readBuf) {
            synchronized (file) {
                try {
                    file.seek(start);
                    file.read(readBuf.ensureBuffer(dataLen), 0, dataLen);
                } catch (IOException e) {
                    throw ErrorFactory.create(e.toString(), 393216);
                }
            } 
            readBuf.setSize(dataLen);
            if (cacheEnabled && start < Integer.MAX_VALUE) {
                Object ret = readBuf.readObject(codec);
                cache.put((int) start, ret);
                return ret;
            } else {
                return readBuf.readObject(codec);
            }
        }
    }

    /**
     * No shared buffer is used, so only the file lock is taken; the array has the recorded length.
     */
    public byte[] readBytesRef(byte[] r, int off) throws SQLException {
        final long start = ByteUtil.readLong(r, off + 1, 8);
        final int dataLen = ByteUtil.readInt(r, off + 9, 3);
        byte[] ret = new byte[dataLen];
        synchronized (file) {
            try {
                file.seek(start);
                file.read(ret, 0, dataLen);
            } catch (IOException e) {
                throw ErrorFactory.create(e.toString(), 393216);
            }
        } // end synchronized
        return ret;
    }
    
    /**
     * Copies into b at off2 and returns the recorded length; b needs room for it.
     */
    public int readBytesRefInto(byte[] ref, int off, byte[] b, int off2) throws SQLException {
        long start = ByteUtil.readLong(ref, off + 1, 8);
        int dataLen = ByteUtil.readInt(ref, off + 9, 3);
        synchronized (file) {
            try {
                file.seek(start);
                file.read(b, off2, dataLen);
            } catch (IOException e) {
                throw ErrorFactory.create(e.toString(), 393216);
            }
        } // end synchronized
        return dataLen;
    }

    /**
     * Grows b so that off2 + length fits before reading into it.
     */
    public int readBytesRefIntoBuffer(byte[] r, int off, SerialBuffer b, int off2) throws SQLException {
        long start = ByteUtil.readLong(r, off + 1, 8);
        int dataLen = ByteUtil.readInt(r, off + 9, 3);
        synchronized (file) {
            try {
                file.seek(start);
                file.read(b.ensureBuffer(off2 + dataLen), off2, dataLen);
            } catch (IOException e) {
                throw ErrorFactory.create(e.toString(), 393216);
            }
        } // end synchronized
        return dataLen;
    }

    /**
     * Reads a length-prefixed block, as appendObject writes it, with a single 512-byte read when
     * it fits. Example: a 100-byte payload is fully inside the first read. A 1000-byte payload has
     * 1004 - 512 = 492 bytes left, read from src + 512 into index 512.
     */
    public Object readObjectAt(long src) throws SQLException {
        if (cacheEnabled && src < Integer.MAX_VALUE) {
            Object o = cache.get((int) src);
            if (o != null) {
                return o;
            }
        }

        synchronized (readBuf) {
            int dataLen;
            int realRead;
            synchronized (file) {
                try {
                    file.seek(src);
                    realRead = file.read(readBuf.ensureBuffer(512), 0, 512);
                } catch (IOException e) {
                    throw ErrorFactory.create(e.toString(), 393216);
                }
            } // end synchronized
            // The length comes from the first 4 bytes of what was read.
            dataLen = ByteUtil.readInt(readBuf.getBuffer(), 0, 4);
            if (dataLen + 4 > realRead) {
                synchronized (file) {
                    try {
                        file.seek(src + realRead);
                        file.read(readBuf.ensureBuffer(dataLen + 4), realRead, dataLen + 4 - realRead);
                    } catch (IOException e) {
                        throw ErrorFactory.create(e.toString(), 393216);
                    }
                } // end synchronized

            }
            // Deserialization starts at index 4, past the prefix, directly on the buffer's array.
            int[] idx = SerialBuffer.newIndex();
            idx[0] = 4;
            if (cacheEnabled && src < Integer.MAX_VALUE) {
                Object ret = SerialBuffer.readObject(readBuf.getBuffer(), idx, codec);
                cache.put((int) src, ret);
                return ret;
            } else {
                return SerialBuffer.readObject(readBuf.getBuffer(), idx, codec);
            }
        } // end synchronized
    }

    /**
     * Writes a length-prefixed block like writeObject but returns its plain start offset, which
     * readObjectAt takes.
     */
    public long appendObject(Object value) throws SQLException {
        ensureFileOpen();
        synchronized (writeBuf) {
            writeBuf.setSize(4);
            writeBuf.serialize(value, codec);
            writeBuf.putInt(0, writeBuf.size() - 4);
            // Captured before writePos advances, so it is this block's start.
            long currentPos = writePos;
            synchronized (file) {
                try {
                    file.seek(writePos);
                    file.write(writeBuf.getBuffer(), 0, writeBuf.size());
                } catch (IOException e) {
                    throw ErrorFactory.create(e.toString(), 393216);
                }
            } // end synchronized
            writePos += writeBuf.size();
            return currentPos;
        } // end synchronized
    }
}
