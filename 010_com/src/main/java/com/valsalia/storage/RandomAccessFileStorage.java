/*
 * Implements the positioned storage over one RandomAccessFile, opened read-write in modes 0 to 3
 * and read-only otherwise. Reads, writes, seeks and size calls go straight to the handle and turn
 * IOException into SQLException through toSqlException, which also closes the storage. setMode
 * reopens the handle under the inherited lock when the mode changes. closeStream drops the handle,
 * file and lock table. Region locks live in a LockTable that sees only each region's start
 * position.
 */
package com.valsalia.storage;

import com.dorlafen.global.ErrorFactory;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

class RandomAccessFileStorage extends AbstractStorage {
   
    /**
     * Kept so setMode can reopen the same file; cleared on close.
     */
    private File              file         = null;
    private RandomAccessFile  randomAccess = null;
    /**
     * acquire, release and isLocked receive only pos; size and canShared never reach this table.
     */
    private LockTable         regionLocks  = null;

    // modes 0..3 need write access, everything else is opened read-only
    private static String openMode(int mode) {
        switch (mode) {
            case 0 :
            case 1 :
            case 2 :
            case 3 :
                return "rw";
            default :
                return "r";
        }
    }

    /**
     * If opening fails, toSqlException runs closeStream, which finds no handle and clears the
     * references before the error is thrown.
     */
    public RandomAccessFileStorage(String name, File file, int mode, int fsMode) throws SQLException {
        super(name, mode, fsMode);
        this.file = file;
        try {
            this.randomAccess = new RandomAccessFile(file, openMode(mode));
            this.regionLocks = new LockTable();
        } catch (IOException e) {
            throw toSqlException(e);
        }
    }

    /**
     * A repeat call finds randomAccess null and skips the close. The handle is nulled even if
     * close throws, and the finally clears file, permitGate and regionLocks in every case. The
     * region methods treat a null handle as closed.
     */
    @Override
    protected void closeStream() throws SQLException {
        try {
            synchronized(lock) {
                if(randomAccess != null) {
                    try {
                        randomAccess.close();
                    } finally {
                        randomAccess = null;
                    }
                }
            }            
        } catch (IOException e) {
            // toSqlException calls closeStream again, which then finds the handle already null.
            throw toSqlException(e);
        } finally {
            file = null;
            permitGate = null;
            regionLocks = null;
        }
    }

    /**
     * Returns at once when the mode is unchanged. If the reopen throws, the handle stays null, the
     * mode value is not updated and toSqlException closes the storage.
     */
    @Override
    public void setMode(int mode) throws SQLException {        
        if (getMode() != mode) {
            beginOp();
            try {
                // The handle is swapped under lock so the closed checks never see a half-done
                // switch. The mode value changes only after the reopen succeeded.
                synchronized (lock) {
                    randomAccess.close();
                    randomAccess = null;
                    randomAccess = new RandomAccessFile(file, openMode(mode));
                }
                setModeValue(mode);
            } catch (IOException e) {
                throw toSqlException(e);
            } finally {
                endOp();
            }
        }
    }

    /**
     * This moves the cursor without a lock. The positioned calls in PositionedStorage pair it with
     * the next read or write inside beginOp/endOp.
     */
    @Override
    public void seek(long pos) throws SQLException {
        try {
            randomAccess.seek(pos);
        } catch (IOException e) {
            throw toSqlException(e);
        }
    }

    @Override
    public int read(byte[] bytes, int off, int len) throws SQLException {
        try {
            return randomAccess.read(bytes, off, len);
        } catch (IOException e) {
            throw toSqlException(e);
        }
    }

    @Override
    public void write(byte[] bytes, int off, int len) throws SQLException {
        try {
            randomAccess.write(bytes, off, len);
        } catch (IOException e) {
            throw toSqlException(e);
        }
    }

    @Override
    protected void truncate(long length) throws SQLException {
        try {
            setFileLength(randomAccess, length);
        } catch (IOException e) {
            throw toSqlException(e);
        }
    }

    /**
     * Grows or cuts the file to exactly length bytes, as RandomAccessFile.setLength does.
     */
    protected static final void setFileLength(RandomAccessFile file, long length) throws IOException {
        file.setLength(length);
    }

    @Override
    protected long rawSize() throws SQLException {
        try {
            return randomAccess.length();
        } catch (IOException e) {
            throw toSqlException(e);
        }
    }

    @Override
    public RangeLock lockRegion(Object locker, long pos, long size, boolean canShared,
            int timeout) throws SQLException {
        synchronized (lock) {
            if (randomAccess == null) {
                throw ErrorFactory.create("Failed to access file " + this.name
                        + " for it has been closed.", 393216);
            }
        }
        // acquire runs outside lock so a timed wait does not block other I/O. A close between
        // the check and here nulls regionLocks, and the NullPointerException is reported as the
        // closed error.
        try {
            if (!regionLocks.acquire(pos, timeout)) {
                // A failed acquire reports the whole range pos to pos + size, though only pos was
                // used.
                throw ErrorFactory.create("Failed to lock the data region[" + pos + "," + (pos + size) + "] of "
                        + this.name, 721152);
            }
            // size and canShared go only to the returned LazyRange.
            return new LazyRange(locker, this, pos, size, canShared);
        } catch (NullPointerException e) {
            throw ErrorFactory.create("Failed to access file " + this.name + " for it has been closed.",
                    393216);
        }
    }

    @Override
    protected void unlockRegion(long pos, long size) throws SQLException {
        // The closed check and the release share the lock, so a close cannot null regionLocks
        // between them; release uses the start position alone.
        synchronized (lock) {
            if (randomAccess == null) {
                throw ErrorFactory.create("Failed to access file " + this.name
                        + " for it has been closed.", 393216);
            }
            regionLocks.release(pos);
        }
    }

    @Override
    public boolean isRegionLocked(long pos, long size, boolean canShared) throws SQLException {
        // Answers for the start position alone; size and canShared are not consulted.
        synchronized (lock) {
            if (randomAccess == null) {
                throw ErrorFactory.create("Failed to access file " + this.name
                        + " for it has been closed.", 393216);
            }
            return regionLocks.isLocked(pos);
        }
    }
}
