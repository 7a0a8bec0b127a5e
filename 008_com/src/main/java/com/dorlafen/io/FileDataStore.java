package com.dorlafen.io;

import com.dorlafen.global.SqlErrors;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.sql.SQLException;

/**
 * An external file.
 * 
 */
public class FileDataStore extends LockableFile {

	/** The file. */
	private File file = null;
	/** The random access file. */
	private RandomAccessFile randomAccessFile = null;
	/** The file channel. */
	private FileChannel fileChannel = null;

	/**
	 * Gets the file.
	 *
	 * @return the file
	 */
	@Override
	public File getFile() {
		return file;
	}
	/**
	 * Instantiates a new file data store.
	 *
	 * @param name the name
	 * @param file the file
	 * @param capacity the capacity
	 * @param minBlocks the min blocks
	 * @throws SQLException the SQL exception
	 */
	public FileDataStore(String name, File file, int capacity,
			int minBlocks) throws SQLException {
		// Capacity selects the open mode, so it is passed to the superclass before the file is
		// opened below.
		super(name, capacity, minBlocks);
		this.file = file;
		try {
			// Capacities 0 to 3 open the file read-write; any other capacity opens it read-only,
			// so write() then fails.
			randomAccessFile = new RandomAccessFile(file, accessModeFor(capacity));
			fileChannel = randomAccessFile.getChannel();
		} catch (IOException ex) {
			throw wrapException(ex);
		}
	}

	/**
	 * Access mode for.
	 *
	 * @param capacity the capacity
	 * @return "rws" for the values 0 to 3, otherwise "r"
	 */
	private static String accessModeFor(int capacity) {
		// "rws" makes every write update both content and metadata on the device before returning.
		switch (capacity) {
			case 0:
			case 1:
			case 2:
			case 3:
				return "rws";
			default:
				return "r";
		}
	}

	/**
	 * Closes the underlying file and releases its resources.
	 * 
	 * @throws SQLException if a database error occurs
	 */
	@Override
	protected void flush() throws SQLException {
		// The handle fields are cleared even if close() throws, so a later openHandle or tryLock
		// reports the file as closed.
		try {
			synchronized (syncObject) {
				if (randomAccessFile != null) {
					try {
						randomAccessFile.close();
					} finally {
						randomAccessFile = null;
						fileChannel = null;
					}
				}
			}
		} catch (IOException ex) {
			throw wrapException(ex);
		} finally {
			// file and writeLock are dropped even when closing fails.
			file = null;
			writeLock = null;
		}
	}

	/**
	 * Sets the capacity.
	 *
	 * @param capacity the new capacity
	 * @throws SQLException the SQL exception
	 */
	@Override
	public void setCapacity(int capacity) throws SQLException {
		// The file is reopened only when the size actually changes, because the new capacity may
		// need a different access mode.
		if (getSize() != capacity) {
			acquire(0);
			try {
				// The old handle is closed and the new one opened under syncObject, so the closed
				// checks in openHandle and tryLock see either the old handle or the new one.
				synchronized (syncObject) {
					randomAccessFile.close();
					randomAccessFile = null;
					fileChannel = null;
					randomAccessFile = new RandomAccessFile(file, accessModeFor(capacity));
					fileChannel = randomAccessFile.getChannel();
				}
				setBlockSize(capacity);
			} catch (IOException ex) {
				throw wrapException(ex);
			} finally {
				release();
			}
		}
	}

	/**
	 * Seek the specified absolute file pointer position and prepare for reading
	 * or writing of data. This method must be invoked before reading or writing
	 * data.
	 * 
	 * @param pos the absolute file pointer position
	 * @throws SQLException if a database error occurs
	 */
	@Override
	public void seek(long pos) throws SQLException {
		try {
			randomAccessFile.seek(pos);
		} catch (IOException ex) {
			throw wrapException(ex);
		}
	}

	/**
	 * Read data from current file pointer position.
	 * 
	 * @param b the byte array buffer
	 * @param off the offset in the buffer
	 * @param len the number of bytes to read from this file
	 * @return the number of bytes actually read from this file
	 * @throws SQLException if a database error occurs
	 */
	@Override
	public int read(byte[] b, int off, int len) throws SQLException {
		try {
			return randomAccessFile.read(b, off, len);
		} catch (IOException ex) {
			throw wrapException(ex);
		}
	}

	/**
	 * Write data to current file pointer position.
	 * 
	 * @param b the byte array buffer
	 * @param off the offset in the buffer
	 * @param len the number of bytes to write to this file
	 * @throws SQLException if a database error occurs
	 */
	@Override
	public void write(byte[] b, int off, int len) throws SQLException {
		try {
			randomAccessFile.write(b, off, len);
		} catch (IOException ex) {
			throw wrapException(ex);
		}
	}

	/**
	 * Raw set the new file length.
	 * 
	 * @param newLength the new file length
	 * @throws SQLException if a database error occurs
	 */
	@Override
	protected void setLength(long newLength) throws SQLException {
		try {
			LocalFileStorage.setLength(randomAccessFile, newLength);
		} catch (IOException ex) {
			throw wrapException(ex);
		}
	}

	/**
	 * Returns the physical raw length.
	 *
	 * @return the raw length
	 * @throws SQLException the SQL exception
	 */
	@Override
	protected long getRawLength() throws SQLException {
		try {
			return randomAccessFile.length();
		} catch (IOException ex) {
			throw wrapException(ex);
		}
	}

	/**
	 * Acquires a lock for the specified file segment.
	 * 
	 * @param owner the owner of the lock region
	 * @param fileOffset the file offset
	 * @param length the segment length
	 * @param shared if a shared lock will be used
	 * @param timeout the milliseconds to wait for the lock (0 means 1000)
	 * @return the file lock region
	 * @throws SQLException if the file is closed or the region can't be locked
	 */
	@Override
	public CloseableHandle openHandle(Object owner,long fileOffset, long length, boolean shared, int timeout) throws SQLException {
		// The closed check is under syncObject, but the lock attempt below is outside it.
		synchronized (syncObject) {
			if (randomAccessFile == null) {
				throw SqlErrors.create("Failed to access file " + fileName + " for it has been closed.", 393216);
			}
		}
		try {
			try {
				FileLock lock = lockRegionWithWait(fileOffset, length, shared, timeout);
				if (lock != null) {
					return new FileLockRegion(owner, lock);
				}
			} catch (IOException e) {
			}
			// Reached when the wait timed out, the wait was interrupted, or the lock attempt threw
			// an IOException.
			throw SqlErrors.create("Failed to lock the data region[" + fileOffset + "," + (fileOffset + length) + "] of "  + fileName, 721152);
		} catch (NullPointerException e) {
			throw SqlErrors.create("Failed to access file " + fileName + " for it has been closed.", 393216);
		}
	}

	/**
	 * tryLock region.
	 *
	 * @param fileOffset the file offset
	 * @param length the length
	 * @param shared the shared
	 * @return the file lock, or null if the region is already locked in this JVM
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private FileLock tryLockRegion(long fileOffset, long length, boolean shared) throws IOException {
		try {
			// The lock can't be taken when another process holds an overlapping lock, which gives
			// null, or when this JVM already does, which throws and is also mapped to null.
			return fileChannel.tryLock(fileOffset, length, shared);
		} catch (OverlappingFileLockException e) {
		}
		return null;
	}

	/**
	 * lockRegion With wait.
	 *
	 * @param fileOffset the file offset
	 * @param length the length
	 * @param shared the shared
	 * @param timeout the timeout
	 * @return the file lock
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private FileLock lockRegionWithWait(long fileOffset, long length, boolean shared,
			long timeout) throws IOException {
		// The first attempt is made without waiting.
		FileLock lock = tryLockRegion(fileOffset, length, shared);
		if (lock != null) {
			return lock;
		}

		// A timeout of 0 means 1000 ms. A negative timeout gives only the single attempt above.
		if (timeout == 0) {
			timeout = 1000;
		}

		// Polls every 5 ms. For example, a 1000 ms timeout allows up to 200 more attempts. An
		// interrupt ends the wait with null.
		while (timeout > 0) {
			timeout -= 5;
			try {
                Thread.sleep(5);
			} catch (InterruptedException e) {
				break;
			}
			lock = tryLockRegion(fileOffset, length, shared);
			if (lock != null) {
				return lock;
			}
		}
		return null;
	}

	/**
	 * No-op for this store.
	 * 
	 * @param fileOffset the lock offset
	 * @param length the lock length
	 */
	@Override
	protected void unlock(long fileOffset, long length) throws SQLException {
	}

	/**
	 * Checks whether the region is currently locked elsewhere.
	 *
	 * @return true if the region could not be locked
	 */
	@Override
	public boolean tryLock(long fileOffset, long length, boolean shared) throws SQLException {
		// This method only probes: it returns true when the region is held elsewhere, and any lock
		// it gets is released at once.
		synchronized (syncObject) {
			if (randomAccessFile == null) {
				throw SqlErrors.create("Failed to access file " + fileName + " for it has been closed.", 393216);
			}

			try {
				FileLock lock = tryLockRegion(fileOffset, length, shared);
				if (lock == null) {
					return true;
				}
				lock.release();
				return false;
			}
			catch (IOException e) {
				throw wrapException(e);
			}
		}
	}
}
