/*
 * Stores serialized values in a lazily opened random-access file and hands back references for
 * reading them later. Every write lands at the shared offset field and advances it. There are two
 * formats: length-prefixed records, referenced by a negated 4-byte offset or a returned start
 * offset, and bare bytes, referenced by a 12-byte marker/offset/length entry. Reads seek to the
 * referenced position, may consult or fill an EntryCache keyed by offset, and decode through
 * readBuffer. Locks on the two scratch buffers serialize their reuse, and the file lock keeps each
 * seek paired with its read or write.
 */
package com.valsalia.concurrent;

import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.CharReplacer;
import com.valsalia.collect.EntryCache;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.Header;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

public class ValueLoader {
	private transient Header header;
	private transient OpenOptions config;
	/**
	 * Next write position; starts at 0 and each write advances it by the bytes it wrote.
	 */
	private transient long offset = 0L;
	private transient ByteBuilder readBuffer;
	private transient ByteBuilder writeBuffer;
	/**
	 * Volatile so the unlocked null test in ensureOpen sees a fully assigned handle from another
	 * thread.
	 */
	private transient volatile RandomAccessFile file = null;
	private transient boolean cacheEnabled;
	private transient EntryCache cache;
	protected final transient CharReplacer context;

	public ValueLoader(Header header, OpenOptions config, boolean cacheEnabled, CharReplacer context) {
		this.header = header;
		this.config = config;
		this.cacheEnabled = cacheEnabled;
		readBuffer = new ByteBuilder();
		writeBuffer = new ByteBuilder();
		this.context = context;
	}

	/**
	 * Double-checked opening: the outer test skips the lock once open, and the inner test stops
	 * two threads from both creating the node and file. The cache is built only when enabled,
	 * sized from config.maxPages. Read methods lock on file, so a write or ensureOpen must come
	 * before them.
	 */
	public void ensureOpen() throws SQLException {
		if (null == this.file) {
			synchronized (this) {
				if (null == this.file) {
					FileNode node = StorageFactory.createNode("HXTT", this.config, -1);
					if (this.cacheEnabled) {
						this.cache = new EntryCache(1024, this.config.maxPages);
					}
					try {
						this.file = new RandomAccessFile(((LocalFile) node).file, "rw");
					} catch (IOException e) {
						throw ErrorFactory.create(e.toString(), 393216);
					}
				}
			}
		}
	}

	protected void finalize() {
		close();
	}

	/**
	 * Close errors are swallowed so closing never throws; dropping the cache also turns caching
	 * off for later reads.
	 */
	public void close() {
		this.config = null;
		if (this.file != null) {
			try {
				this.file.close();
			} catch (IOException e) {
			}
			this.file = null;
		}
		if (this.cache != null) {
			this.cache = null;
			this.cacheEnabled = false;
		}
	}

	public void writeRecord(Object value, byte[] refBuf, int refBufOffset) throws SQLException {
		ensureOpen();
		synchronized (this.writeBuffer) {
			// Reserves 4 bytes for the length prefix, filled in once the serialized size is known.
			this.writeBuffer.setLength(4);

			this.writeBuffer.writeObject(value, context);

			// length prefix in front of the serialized value
			this.writeBuffer.putInt(0, this.writeBuffer.length() - 4);

			// the reference holds the negated record offset
			ByteCodec.putNumber(-(int) this.offset, refBuf, refBufOffset, 4);
			synchronized (this.file) {
				try {
					this.file.seek(this.offset);
					this.file.write(this.writeBuffer.getBuffer(), 0, this.writeBuffer.length());
				} catch (IOException e) {
					throw ErrorFactory.create(e.toString(), 393216);
				}
			}
			// For example, at offset 100 with a 20-byte serialization: 24 bytes go to position
			// 100, the reference holds -100, and offset becomes 124.
			this.offset += this.writeBuffer.length();
		}
	}

	public void appendRaw(byte[] data, byte[] refBuf, int refBufOffset) throws SQLException {
		ensureOpen();
		synchronized (this.writeBuffer) {
			// Only the first 4 bytes of writeBuffer are used here, as scratch for the length
			// prefix; header and data are written with separate seeks.
			this.writeBuffer.putInt(0, data.length);
			synchronized (this.file) {
				try {
					this.file.seek(this.offset);
					this.file.write(this.writeBuffer.getBuffer(), 0, 4);
				} catch (IOException e) {
					throw ErrorFactory.create(e.toString(), 393216);
				}
			}
			// The reference points at the header, not the data, so readBytes or readInto can find
			// the length.
			ByteCodec.putNumber(-(int) this.offset, refBuf, refBufOffset, 4);
			this.offset += 4;
			synchronized (this.file) {
				try {
					this.file.seek(this.offset);
					this.file.write(data, 0, data.length);
				} catch (IOException e) {
					throw ErrorFactory.create(e.toString(), 393216);
				}
			}
			this.offset += data.length;
		}
	}

	/**
	 * Expects the start of a length-prefixed record; it reads the 4-byte size, then the body into
	 * readBuffer, and decodes it. A cache hit is returned, but a miss is not stored;
	 * readObjectCached also stores.
	 */
	public Object readObject(int position) throws SQLException {
		if (this.cacheEnabled) {
			Object cached = this.cache.get(position);
			if (cached != null) {
				return cached;
			}
		}
		int size;
		synchronized (this.readBuffer) {
			synchronized (this.file) {
				try {
					this.file.seek(position);
					this.file.read(this.readBuffer.ensureCapacity(4), 0, 4);

					size = this.readBuffer.getInt(0);
				} catch (IOException e) {
					throw ErrorFactory.create(e.toString(), 393216);
				}
			}
		}
		// The readBuffer lock is released between the header and body reads, so size must already
		// be held in a local and not re-read from the buffer.
		position += 4;

		synchronized (this.readBuffer) {
			synchronized (this.file) {
				try {
					this.file.seek(position);
					this.file.read(this.readBuffer.ensureCapacity(size), 0, size);
				} catch (IOException e) {
					throw ErrorFactory.create(e.toString(), 393216);
				}
			}
			this.readBuffer.setLength(size);
			return this.readBuffer.readObject(this.context);
		}
	}

	public Object readObjectCached(int position) throws SQLException {
		if (this.cacheEnabled) {
			Object cached = this.cache.get(position);
			if (cached != null) {
				return cached;
			}
		}
		int size;
		synchronized (this.readBuffer) {
			synchronized (this.file) {
				try {
					this.file.seek(position);
					this.file.read(this.readBuffer.ensureCapacity(4), 0, 4);

					size = this.readBuffer.getInt(0);
				} catch (IOException e) {
					throw ErrorFactory.create(e.toString(), 393216);
				}
			}
		}
		position += 4;

		synchronized (this.readBuffer) {
			synchronized (this.file) {
				try {
					this.file.seek(position);
					this.file.read(this.readBuffer.ensureCapacity(size), 0, size);
				} catch (IOException e) {
					throw ErrorFactory.create(e.toString(), 393216);
				}
			}
			this.readBuffer.setLength(size);
			if (this.cacheEnabled) {
				Object value = this.readBuffer.readObject(this.context);
				// Keyed by the record start, before the header, to match the lookup key above.
				this.cache.put(position - 4, value);
				return value;
			}
			return this.readBuffer.readObject(this.context);
		}
	}

	public byte[] readBytes(int position) throws SQLException {
		int size;
		synchronized (this.readBuffer) {
			synchronized (this.file) {
				try {
					this.file.seek(position);
					this.file.read(this.readBuffer.ensureCapacity(4), 0, 4);

					size = this.readBuffer.getInt(0);
				} catch (IOException e) {
					throw ErrorFactory.create(e.toString(), 393216);
				}
			}
		}
		// The body goes into a fresh array of exactly size bytes, so no readBuffer lock is needed
		// for it.
		byte[] bytes = new byte[size];
		position += 4;
		synchronized (this.file) {
			try {
				this.file.seek(position);
				this.file.read(bytes, 0, size);
			} catch (IOException e) {
				throw ErrorFactory.create(e.toString(), 393216);
			}
		}
		return bytes;
	}

	/**
	 * buf must have room for size bytes from bufOffset; the return value is the record size from
	 * the header.
	 */
	public int readInto(int position, byte[] buf, int bufOffset) throws SQLException {
		int size;
		synchronized (this.readBuffer) {
			synchronized (this.file) {
				try {
					this.file.seek(position);
					this.file.read(this.readBuffer.ensureCapacity(4), 0, 4);

					size = this.readBuffer.getInt(0);
				} catch (IOException e) {
					throw ErrorFactory.create(e.toString(), 393216);
				}
			}
		}
		position += 4;
		synchronized (this.file) {
			try {
				this.file.seek(position);
				this.file.read(buf, bufOffset, size);
			} catch (IOException e) {
				throw ErrorFactory.create(e.toString(), 393216);
			}
		}
		return size;
	}

	/**
	 * Writes the serialization with no length prefix, since the reference carries the length. For
	 * example, at offset 200 with 30 bytes: the reference gets marker, offset 200, and length 30,
	 * and offset becomes 230. The 3-byte field holds lengths only up to 16777215.
	 */
	public void writeRef(Object value, byte[] refBuf, int refBufOffset) throws SQLException {
		ensureOpen();
		synchronized (this.writeBuffer) {
			this.writeBuffer.setLength(0);

			this.writeBuffer.writeObject(value, context);
			
			int refMarker = -1;
			
			synchronized (this.file) {
				try {
					this.file.seek(this.offset);
					this.file.write(this.writeBuffer.getBuffer(),0, this.writeBuffer.length());
				} catch (IOException e2) {
					throw ErrorFactory.create(e2.toString(), 393216);
				}
			}
			// reference layout: marker byte, 8-byte offset, 3-byte length
			refBuf[(refBufOffset)] = (byte) refMarker;
			ByteCodec.putNumber(this.offset, refBuf, refBufOffset + 1, 8);
			ByteCodec.putNumber(this.writeBuffer.length(), refBuf, refBufOffset + 9, 3);
			this.offset += this.writeBuffer.length();
		}
	}

	/**
	 * Same reference layout as writeRef, for bytes already serialized by the caller; compare and
	 * readBytesAt read these back.
	 */
	public void appendBytes(byte[] data, byte[] refBuf, int refBufOffset) throws SQLException {
		ensureOpen();
		synchronized (this.writeBuffer) {
			synchronized (this.file) {
				try {
					this.file.seek(this.offset);
					this.file.write(data, 0, data.length);
				} catch (IOException e) {
					throw ErrorFactory.create(e.toString(), 393216);
				}
			}
			refBuf[(refBufOffset)] = -1;
			ByteCodec.putNumber(this.offset, refBuf, refBufOffset + 1, 8);
			ByteCodec.putNumber(data.length, refBuf, refBufOffset + 9, 3);
			this.offset += data.length;
		}
	}

	public Object readObjectAt(byte[] refBuf, int refBufOffset) throws SQLException {
		// The offset starts at byte 1 of the reference; the marker byte is not checked.
		long pos = ByteCodec.readLong(refBuf, refBufOffset + 1, 8);
		// The cache is keyed by int, so offsets of Integer.MAX_VALUE or more always bypass it.
		if ((this.cacheEnabled) && (pos < 2147483647L)) {
			Object cached = this.cache.get((int) pos);
			if (cached != null) {
				return cached;
			}
		}
		// The size comes from the reference, so no header is read from the file.
		int size = ByteCodec.readInt(refBuf, refBufOffset + 9, 3);
		synchronized (this.readBuffer) {
			synchronized (this.file) {
				try {
					this.file.seek(pos);
					this.file.read(this.readBuffer.ensureCapacity(size), 0, size);
				} catch (IOException e) {
					throw ErrorFactory.create(e.toString(), 393216);
				}
			}
			this.readBuffer.setLength(size);
			return this.readBuffer.readObject(this.context);
		}
	}

	public Object readObjectAtCached(byte[] refBuf, int refBufOffset) throws SQLException {
		long pos = ByteCodec.readLong(refBuf, refBufOffset + 1, 8);
		if ((this.cacheEnabled) && (pos < 2147483647L)) {
			Object cached = this.cache.get((int) pos);
			if (cached != null) {
				return cached;
			}
		}
		int size = ByteCodec.readInt(refBuf, refBufOffset + 9, 3);
		synchronized (this.readBuffer) {
			synchronized (this.file) {
				try {
					this.file.seek(pos);
					this.file.read(this.readBuffer.ensureCapacity(size), 0, size);
				} catch (IOException e) {
					throw ErrorFactory.create(e.toString(), 393216);
				}
			}
			this.readBuffer.setLength(size);
			// The same bound guards the store, so a value is cached only under a key it can later
			// be found by.
			if ((this.cacheEnabled) && (pos < 2147483647L)) {
				Object value = this.readBuffer.readObject(this.context);
				this.cache.put((int) pos, value);
				return value;
			}
			return this.readBuffer.readObject(this.context);
		}
	}

	public byte[] readBytesAt(byte[] refBuf, int refBufOffset) throws SQLException {
		long pos = ByteCodec.readLong(refBuf, refBufOffset + 1, 8);
		int size = ByteCodec.readInt(refBuf, refBufOffset + 9, 3);
		byte[] bytes = new byte[size];
		synchronized (this.file) {
			try {
				this.file.seek(pos);
				this.file.read(bytes, 0, size);
			} catch (IOException e) {
				throw ErrorFactory.create(e.toString(), 393216);
			}
		}
		return bytes;
	}

	public int readBytesInto(byte[] refBuf, int refBufOffset, byte[] buf, int bufOffset) throws SQLException {
		long pos = ByteCodec.readLong(refBuf, refBufOffset + 1, 8);
		int size = ByteCodec.readInt(refBuf, refBufOffset + 9, 3);

		synchronized (this.file) {
			try {
				this.file.seek(pos);
				this.file.read(buf, bufOffset, size);
			} catch (IOException e) {
				throw ErrorFactory.create(e.toString(), 393216);
			}
		}
		return size;
	}

	public int readBytesIntoBuffer(byte[] refBuf, int refBufOffset, ByteBuilder buf, int bufOffset) throws SQLException {
		long pos = ByteCodec.readLong(refBuf, refBufOffset + 1, 8);
		int size = ByteCodec.readInt(refBuf, refBufOffset + 9, 3);
		synchronized (this.file) {
			try {
				this.file.seek(pos);
				// Grows buf to hold bufOffset + size bytes before reading into it at bufOffset.
				this.file.read(buf.ensureCapacity(bufOffset + size), bufOffset, size);
			} catch (IOException e) {
				throw ErrorFactory.create(e.toString(), 393216);
			}
		}
		return size;
	}

	/**
	 * Reads a record in the layout appendObject writes, given its start offset. A first read of up
	 * to 512 bytes usually covers header and body in one seek. For example, a 600-byte body needs
	 * 604 bytes: if 512 came back, the second read fetches the remaining 92 from pos + 512 into
	 * the buffer at index 512.
	 */
	public Object readObjectAtOffset(long pos) throws SQLException {
		if ((this.cacheEnabled) && (pos < 2147483647L)) {
			Object cached = this.cache.get((int) pos);
			if (cached != null) {
				return cached;
			}
		}
		synchronized (this.readBuffer) {
			int read;
			synchronized (this.file) {
				try {
					this.file.seek(pos);
					read = this.file.read(this.readBuffer.ensureCapacity(512), 0, 512);
				} catch (IOException e) {
					throw ErrorFactory.create(e.toString(), 393216);
				}
			}
			int size = ByteCodec.readInt(this.readBuffer.getBuffer(), 0, 4);
			// read the rest of the record if it did not fit in the first chunk
			if (size + 4 > read) {
				synchronized (this.file) {
					try {
						this.file.seek(pos + read);
						this.file.read(this.readBuffer.ensureCapacity(size + 4), read, size + 4 - read);
					} catch (IOException e2) {
						throw ErrorFactory.create(e2.toString(), 393216);
					}
				}
			}
			// Decoding starts after the 4-byte length prefix.
			int[] offsetHolder = { 4 };
			if ((this.cacheEnabled) && (pos < 2147483647L)) {
				Object value = ByteBuilder.decodeObject(this.readBuffer.getBuffer(), offsetHolder, this.context);
				this.cache.put((int) pos, value);
				return value;
			}
			return ByteBuilder.decodeObject(this.readBuffer.getBuffer(), offsetHolder, this.context);
		}
	}

	/**
	 * Same record format as writeRecord, but it returns the start offset instead of filling a
	 * reference; readObjectAtOffset reads it back.
	 */
	public long appendObject(Object value) throws SQLException {
		ensureOpen();
		synchronized (this.writeBuffer) {
			this.writeBuffer.setLength(4);

			this.writeBuffer.writeObject(value, context);
			
			this.writeBuffer.putInt(0, this.writeBuffer.length() - 4);

			long start = this.offset;
			synchronized (this.file) {
				try {
					this.file.seek(this.offset);
					this.file.write(this.writeBuffer.getBuffer(), 0, this.writeBuffer.length());
				} catch (IOException e) {

					throw ErrorFactory.create(e.toString(), 393216);
				}
			}
			this.offset += this.writeBuffer.length();
			return start;
		}
	}

	/**
	 * Compares the bytes two references (as appendBytes writes them) point at, unsigned, a shorter
	 * prefix first.
	 */
	public int compare(byte[] refBuf1, int refBufOffset1, byte[] refBuf2, int refBufOffset2) throws SQLException {
		return com.valsalia.collect.ArrayOps.compareKeys(readBytesAt(refBuf1, refBufOffset1), readBytesAt(refBuf2, refBufOffset2));
	}
}
