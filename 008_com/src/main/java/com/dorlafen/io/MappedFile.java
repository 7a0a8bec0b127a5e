/*
 * Reads and writes a file through a RandomAccessFile, mapping at most regionSize bytes of it into
 * memory at a time. A single position, set by seek, tracks where the next read or write starts.
 * Reads copy from the mapping and move on to the next region when the current one runs out. Writes
 * go through the mapping when they fit it and straight to the file otherwise. Region locks live in
 * a LockManager keyed by start offset.
 */
package com.dorlafen.io;

import com.dorlafen.global.SqlErrors;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

class MappedFile extends LockableFile {

	private File file = null;
	private RandomAccessFile randomAccessFile = null;

	// 映射缓存
	private MappedByteBuffer mappedBuffer = null;
	private long mappedStart = 0;
	private int mappedSize = 0;

	// 当前读写位置
	private long position = 0;
	// 内存映射缓存大小
	private int regionSize;

	// 存储锁对象
	private LockManager lockTable = null;

	/**
	 * Modes 0 to 3 open the file as "rws", where content and metadata writes reach the device
	 * synchronously. Any other mode is read-only, and mapMode splits the modes the same way.
	 */
	private static String modeFor(int mode) {
		switch (mode) {
			case 0:
			case 1:
			case 2:
			case 3:
				return "rws";
		}
		return "r";
	}

	private static FileChannel.MapMode mapMode(int mode) {
		switch (mode) {
			case 0:
			case 1:
			case 2:
			case 3:
				return FileChannel.MapMode.READ_WRITE;
		}
		return FileChannel.MapMode.READ_ONLY;
	}

	@Override
	public File getFile() {
		return file;
	}

	public MappedFile(File storeFile, int mode, int regionSize, int capacity) throws SQLException {
		super(storeFile.getName(), mode, capacity);
		file = storeFile;
		this.regionSize = regionSize;

		try {
			randomAccessFile = new RandomAccessFile(storeFile, modeFor(mode));
			lockTable = new LockManager();
		} catch (IOException e) {
			throw wrapException(e);
		}
	}

    @Override
	protected void flush() throws SQLException {
		try {
			synchronized (syncObject) {
				if (randomAccessFile != null) {
					try {
						randomAccessFile.close();
					} finally {
						randomAccessFile = null;
					}
				}
			}
		} catch (IOException ioex) {
			throw wrapException(ioex);
		} finally {
			file = null;
			writeLock = null;
			lockTable = null;
			mappedBuffer = null;
		}
	}

    /**
     * Returns early when the value equals getSize(), which mapRegion also passes to mapMode.
     * Otherwise, while holding the lock, it reopens the file in the new mode and drops the mapping
     * made under the old one.
     */
    @Override
    public void setCapacity(int mode) throws SQLException {
		if (getSize() == mode) {
			return;
		}
		acquire(0);
		try {
			synchronized (syncObject) {
				randomAccessFile.close();
				randomAccessFile = null;
				randomAccessFile = new RandomAccessFile(file, modeFor(mode));
				mappedStart = 0;
				mappedSize = 0;
				mappedBuffer = null;
			}
			setBlockSize(mode);
		} catch (IOException e) {
			throw wrapException(e);
		} finally {
			release();
		}
	}

    @Override
    public void seek(long position) throws SQLException {
		this.position = position;
	}

    /**
     * The position only moves on a positive count, so a -1 result leaves it unchanged.
     */
    @Override
    public int read(byte[] buffer, int offset, int length) throws SQLException {
        int len = readMapped(position, buffer, offset, length);
        if (len > 0) {
            position += len;
        }
        return len;
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws SQLException {
        writeMapped(position, buffer, offset, length);
        position += length;
	}

	@Override
	protected void setLength(long length) throws SQLException {
		if (mappedStart >= length || mappedStart + mappedSize > length) {
			mappedStart = 0;
			mappedSize = 0;
			// the old mapping no longer matches mappedStart
			mappedBuffer = null;
		}
		try {
			LocalFileStorage.setLength(randomAccessFile, length);
		} catch (IOException e) {
			throw wrapException(e);
		}
	}

	@Override
	protected long getRawLength() throws SQLException {
		try {
			return randomAccessFile.length();
		} catch (IOException e) {
            throw wrapException(e);
        }
	}

	/**
	 * Reads longer than regionSize, and reads at 0 while the mapping starts later, go straight to
	 * the file. On a miss it maps the aligned region instead: with regionSize 4096, position 5000
	 * maps from 4096 and copies from offset 904. A short region is the file's tail, where reading
	 * stops. A full region that runs out continues from the next one. The result is -1 at or past
	 * the end of the file.
	 */
	private int readMapped(long position, byte[] buffer, int offset, int length) throws SQLException {
		int diff = (int) (position - mappedStart);
		if ((position == 0 && diff < 0) || length > regionSize) {
			try {
				randomAccessFile.seek(position);
                return randomAccessFile.read(buffer, offset, length);
			} catch (IOException e) {
                throw wrapException(e);
			}
		}

		boolean fillBuffer = true;
		if (diff < 0 || diff >= mappedSize) {

			long pos = position / regionSize * regionSize;
			mapRegion(pos);
			mappedStart = pos;
			diff = (int) (position - mappedStart);

			if (mappedSize < 0 || diff >= mappedSize) {
				return -1;
			}

			if (mappedSize < regionSize) {
				fillBuffer = false;
			}
		}

		int len = mappedSize - diff;
		if (len >= length) {
			len = length;
		}

		mappedBuffer.position(diff);
		mappedBuffer.get(buffer, offset, len);
		if (len < length && fillBuffer) {
			int result = readMapped(mappedStart + mappedSize, buffer, offset + len, length - len);
			if (result > 0) {
				len += result;
			}
		}
		return len;
	}

	/**
	 * Uses the mapping only when the write starts inside or just after the mapped bytes and fits
	 * the buffer's capacity. Otherwise it seeks and writes the file directly.
	 */
	private void writeMapped(long position, byte[] buffer, int offset, int length) throws SQLException {
		int diff = (int) (position - mappedStart);
		if (diff < 0 || diff > mappedSize || mappedBuffer == null || mappedBuffer.capacity() < diff + length) {
			try {
				randomAccessFile.seek(position);
				randomAccessFile.write(buffer, offset, length);
				return;
			} catch (IOException e) {
                throw wrapException(e);
			}
		}

		mappedBuffer.position(diff);
		mappedBuffer.put(buffer, offset, length);
		if (diff + length > mappedSize) {
			mappedSize = diff + length;
		}
	}

	/**
	 * Maps regionSize bytes, or fewer at the tail. A position past the end gives a negative
	 * mappedSize and no buffer, which readMapped reports as -1.
	 */
	private void mapRegion(long position) throws SQLException {
		try {
			FileChannel channel = randomAccessFile.getChannel();
			FileChannel.MapMode mode = mapMode(getSize());
			mappedStart = position;
			long remaining = channel.size() - mappedStart;
			mappedSize = remaining > regionSize ? regionSize : (int) remaining;
			if (mappedSize < 0) {
				mappedBuffer = null;
				return;
			}
			mappedBuffer = channel.map(mode, mappedStart, mappedSize);
		} catch (IOException e) {
			throw wrapException(e);
		}
	}

	/**
	 * A NullPointerException from a lock table cleared by a concurrent flush is reported as the
	 * closed-file error.
	 */
	@Override
	public SubBlob openHandle(Object handle, long start, long size, boolean isRead, int timeout) throws SQLException {
		synchronized (syncObject) {
			if (randomAccessFile == null) {
				throw SqlErrors.create("Failed to access file " + fileName + " for it has been closed.", 393216);
			}
		}
		try {
			if (!lockTable.acquire(start, timeout)) {
				throw SqlErrors.create("Failed to lock the data region[" + start + "," + (start + size) + "] of " + fileName, 721152);
			}
			return new SubBlob(handle, this, start, size, isRead);
		} catch(NullPointerException npe) {
			throw SqlErrors.create("Failed to access file " + fileName + " for it has been closed.", 393216);
		}
	}

    @Override
    protected void unlock(long start, long size) throws SQLException {
		synchronized (syncObject) {
			if (randomAccessFile == null) {
				throw SqlErrors.create("Failed to access file " + fileName + " for it has been closed.", 393216);
			}
			lockTable.release(start);
		}
	}

    @Override
	public boolean tryLock(long start, long size, boolean isRead) throws SQLException {
		synchronized (syncObject) {
			if (randomAccessFile == null) {
				throw SqlErrors.create("Failed to access file " + fileName + " for it has been closed.", 393216);
			}
			return lockTable.isLocked(start);
		}
	}
}
