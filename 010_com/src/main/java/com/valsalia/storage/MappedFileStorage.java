package com.valsalia.storage;

import com.dorlafen.global.ErrorFactory;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

/**
 * Serves reads of up to one block from a memory-mapped window of at most blockSize bytes, and
 * sends other reads and writes through the RandomAccessFile.
 */
class MappedFileStorage extends AbstractStorage {

	private File file = null;
	// This file is used for actual remapping and synchronized IO.
	// This file is not final because of the implementation of set mode for
	// storage
	private RandomAccessFile ramdomAccssFile = null;
	// This buffer is used for mapped IO. Shall use it carefully.
	// It is replaced by remapAt()
	private MappedByteBuffer mappedBuffer = null; 
	// The offset of currently mapped block
	private long mapStart = 0; 
	// The length of currently mapped block
	private int mappedLength = 0;
	
	private long position = 0L;
 
	private int blockSize;
	private LockTable regionLocks = null;
	
	/**
	 * Modes 0 to 3 map read-write and all others read-only. This must agree with openMode, because
	 * a read-write mapping of a file opened with "r" fails.
	 */
	private static FileChannel.MapMode mapMode(int mode) {
		switch (mode) {
		case 0:
		case 1:
		case 2:
		case 3:
			return FileChannel.MapMode.READ_WRITE;
		default:
			return FileChannel.MapMode.READ_ONLY;
		}
	}

	/**
	 * "rws" makes each write reach the device, both content and metadata, before the call returns.
	 */
	private static String openMode(int mode) {
		switch (mode) {
		case 0:
		case 1:
		case 2:
		case 3:
			return "rws";
		default:
			return "r";
		}
	}

	public MappedFileStorage(File file, int mode, int blockSize, int numberOfBlocks)
			throws SQLException {
		super(file.getName(), mode, numberOfBlocks);
		this.file = file;
		this.blockSize = blockSize;
		// Open the file.
		try {
			// used for actual remapping and synchronized IO
			this.ramdomAccssFile = new RandomAccessFile(file, openMode(mode));
			this.regionLocks = new LockTable();
		} catch (IOException e) {
			throw toSqlException(e);
		}
	}

	@Override
	protected void closeStream() throws SQLException {
		try {
			synchronized (this.lock) {
				try {
					if(this.ramdomAccssFile != null) {
						ramdomAccssFile.close();
					}
				} finally {
					this.ramdomAccssFile = null;
				}
			}
		} catch (IOException e) {
			throw toSqlException(e);
		} finally {
			file = null;
			permitGate = null;
			regionLocks = null;
			mappedBuffer = null;
		}	
	}
	
	@Override
	public void setMode(int mode) throws SQLException {
		// Same mode: nothing is reopened and the current mapping is kept.
		if(getMode() == mode) {
			return;
		}
		
		beginOp();
		try {
			synchronized(lock) {	
				// reopen the file with the new access mode
				ramdomAccssFile.close(); // this will invalid mappedBuffer
				ramdomAccssFile = null;
				mappedBuffer = null;
				mapStart = 0;
				mappedLength = 0;
				ramdomAccssFile = new RandomAccessFile(file, openMode(mode));	
			}
			setModeValue(mode);
		} catch (IOException e) {
			throw toSqlException(e);
		} finally {
			endOp();
		}
	}

	@Override
	public void seek(long offset) throws SQLException {
		position = offset;
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws SQLException {
		// The position advances only on a positive count, so a -1 at end of file leaves it
		// unchanged.
		int ret = readMapped(position, b, off, len);
		if (ret > 0)
			position += ret;
		return ret;
	}

	@Override
	public void write(byte[] b, int off, int len) throws SQLException {		
		writeMapped(position, b, off, len);
		position += len;
	}
	
	@Override
	protected void truncate(long size) throws SQLException {
		// A window reaching past the new end is dropped, so the next read remaps instead of
		// serving dropped bytes.
		if (mapStart + mappedLength > size) {
			mapStart = 0;
			mappedLength = 0;
			mappedBuffer = null;
		}	
		try {
			RandomAccessFileStorage.setFileLength(ramdomAccssFile, size);
		} catch (IOException e) {
			throw toSqlException(e);
		}
	}
	
	@Override
	protected long rawSize() throws SQLException {
		try {
			return ramdomAccssFile.length();
		} catch (IOException e) {
			throw toSqlException(e);
		}
	}
	
	private int readMapped(long offset, byte b[], int off, int len)
			throws SQLException {
		int start = (int) (offset - mapStart);
		/**
		 * Reads longer than one block, and reads at offset 0 before the
		 * mapped block, bypass the mapping to avoid remapping.
		 */
		if ((offset == 0 && start < 0) || len > blockSize) {
			// To read something outside the mapped region, using RandomAccessFile
			try {
				ramdomAccssFile.seek(offset);
				return ramdomAccssFile.read(b, off, len);
			} catch (IOException e) {
				throw toSqlException(e);
			}
		}
		boolean maybe  = true;
		if (start < 0 || start >= mappedLength) {			
			// remap the right buffer for offset
			long newOffset = (offset / blockSize) * blockSize;
			remapAt(newOffset);			
			mapStart = newOffset;
			start = (int) (offset - mapStart);
			// remapAt sets mappedLength to the file size minus the window start, capped at
			// blockSize. It is negative when the window starts past the end of file.
			if (mappedLength < 0 || start >= mappedLength) {
				// reach the end of buffer
				return -1;
			}
			// A window shorter than a block ends at end of file, so there is no following block to
			// continue into.
			if(mappedLength < blockSize) {
				// we can be sure if we reach the end of buffer
				maybe = false;
			}
		}
		int rest = mappedLength - start;
		int toRead = (rest < len) ? rest : len;
		mappedBuffer.position(start);
		mappedBuffer.get(b, off, toRead);
		// buffer reached end
		if (toRead < len && maybe) {
			// The rest is read from the next block into the caller's array after the bytes already
			// copied. A -1 there leaves the count already read.
			int toRead2 = readMapped(mapStart + mappedLength, b, off + toRead, len - toRead);
			if (toRead2 > 0) {
				toRead += toRead2;
			}
		}
		return toRead;
	}

	private void writeMapped(long offset, byte b[], int off, int len)
			throws SQLException {
		int start = (int) (offset - mapStart);
		// start equal to mappedLength is allowed, so an append that still fits the buffer's
		// capacity grows the window.
		if ((start < 0) || (start > mappedLength) || (mappedBuffer == null)
				|| (mappedBuffer.capacity() < start + len)) {
			// write outside the mapped region through RandomAccessFile.
			try {
				ramdomAccssFile.seek(offset);
				ramdomAccssFile.write(b, off, len);
			} catch (IOException e) {
				throw toSqlException(e);
			}
		} else {			
			// write content directly to mapped buffer.
			mappedBuffer.position(start);
			mappedBuffer.put(b, off, len);
			if (start + len > mappedLength) {
				mappedLength = start + len;
			}
		}
	}

	private void remapAt(long offset) throws SQLException {
		try {
			FileChannel c = ramdomAccssFile.getChannel();
			FileChannel.MapMode mode = mapMode(getMode());
			// mapStart and mappedLength are set before map() is called, so they already describe
			// the new window if mapping throws.
			mapStart = offset;
			long lengthOfBuffer = c.size() - mapStart;
			mappedLength = (int) lengthOfBuffer;
			if (lengthOfBuffer < 0) {
				// the window starts past end of file, nothing to map
				mappedBuffer = null;
				return;
			}
			if (mappedLength > this.blockSize) {
				mappedLength = this.blockSize;
			}
			mappedBuffer = c.map(mode, mapStart, mappedLength);
		} catch (IOException e) {
			throw toSqlException(e);
		}
	}

	@Override
	public RangeLock lockRegion(Object owner, long offset, long length,
			boolean readOnly, int timeout) throws SQLException {
		// The closed check holds the lock, but acquire runs outside it, so waiting for a region
		// does not block other users of the lock.
		synchronized (lock) {
			if(ramdomAccssFile == null) {
				throw ErrorFactory.createSQLException("Failed to access file " + name + " for it has been closed.", 393216);
			}
		}
		
		try {
			// Only the offset keys the lock table. length appears only in the error message.
			if (!regionLocks.acquire(offset, timeout)) {
				throw ErrorFactory.createSQLException("Failed to lock the data region["
						+ offset + "," + (offset + length) + "] of " + name,
						721152);
			}
			return new LazyRange(owner, this, offset, length, readOnly);
		} catch(NullPointerException e) {
			throw ErrorFactory.createSQLException("Failed to access file " + name + " for it has been closed.", 393216);
		}
	}

	@Override
	protected void unlockRegion(long offset, long length) throws SQLException {
		synchronized (this.lock) {
			if(ramdomAccssFile == null) {
				throw ErrorFactory.createSQLException("Failed to access file " + name + " for it has been closed.", 393216);
			}
			regionLocks.release(offset);
		}
	}

	@Override
	public boolean isRegionLocked(long offset, long length, boolean readOnly) throws SQLException {
		synchronized (this.lock) {
			if(ramdomAccssFile == null) {
				throw ErrorFactory.createSQLException("Failed to access file " + name + " for it has been closed.", 393216);
			}
			return regionLocks.isLocked(offset);
		}
	
	}
}
