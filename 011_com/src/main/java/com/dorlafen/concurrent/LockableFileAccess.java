/*
 * Stores data in one file through a JNIFile handle and turns every IOException into an
 * SQLException. Seek, read, write and the length calls go straight to the handle. Closing,
 * changing the mode and the region-lock calls test or swap the handle inside the lock monitor, and
 * the region-lock calls report a closed store with an SQLException. lockRegion returns a
 * RegionLock that records the owner and the range, and unlock releases a range directly on the
 * handle.
 */
package com.dorlafen.concurrent;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import com.dorlafen.global.ErrorUtil;

class LockableFileAccess extends BaseStorage
{
    /**
     * Supplies the file the handle is opened on; setMode reopens from it, and closing drops it.
     */
    private CountingResolver file = null;
    private JNIFile accessFile = null;

    private static String toAccessMode(int mode)
    {
        switch (mode)
        {
        case 0:
            return "w";
        case 2:
            return "w";
        case 1:
            return "rw";
        case 3:
            return "rw";
        default:
            return "r";
        }
    }

    public File getFile()
    {
        return file.getFile();
    }

    public LockableFileAccess(String name, CountingResolver file, int model,
			      int cacheSize) throws SQLException
    {
        super(name, model, cacheSize);
        this.file = file;
        try
        {
            // The handle is opened with model; setMode reopens it the same way with its own model.
            accessFile = new JNIFile(file.getFile(),model);
        }
        catch (IOException e)
        {
            throw toSQLException(e);
        }
    }

    protected void closeResources() throws SQLException
    {
        try
        {
            // Closing and nulling the handle inside the monitor lets the region-lock calls, which
            // test for null under the same monitor, see the store as closed.
            synchronized (lock)
            {
                if (accessFile != null)
                {
                    try
                    {
                        accessFile.close();
                    }
                    finally
                    {
                        // The field is cleared even if close throws, so a second close does not
                        // try the handle again.
                        accessFile = null;
                    }
                }
            }
        }
        catch (IOException e)
        {
            throw toSQLException(e);
        }
        finally
        {
            // Runs whether or not closing succeeded, and drops the resolver and the inherited
            // cache.
            this.file = null;
            this.cache = null;
        }
    }

    public void setMode(int model) throws SQLException
    {
        // Nothing happens when the mode is unchanged. Otherwise the handle is closed and reopened
        // on the same file with the new model, and the mode is recorded only after the new handle
        // opens.
        if (this.getMode() != model)
        {
            waitForLock(0);
            try
            {
                synchronized (lock)
                {
                    accessFile.close();
                    // Nulling first means that if the new JNIFile cannot be opened, the field
                    // stays null and the region-lock calls report the file as closed.
                    accessFile = null;
                    accessFile = new JNIFile(file.getFile(),model);
                }
                setModeValue(model);
            }
            catch (IOException e)
            {
                throw toSQLException(e);
            }
            releaseLock();
        }
    }

    public void seek(long p) throws SQLException
    {
        try
        {
            accessFile.seek(p);
        }
        catch (IOException e)
        {
            throw toSQLException(e);
        }
    }

    public int read(byte bb[], int off, int len) throws SQLException
    {
        try
        {
            return accessFile.read(bb, off, len);
        }
        catch (IOException e)
        {
            throw toSQLException(e);
        }
    }

    public void write(byte bb[], int off, int len) throws SQLException
    {
        try
        {
            accessFile.write(bb, off, len);
        }
        catch (IOException e)
        {
            throw toSQLException(e);
        }
    }

    protected void setLength(long length) throws SQLException
    {
        try
        {
            accessFile.setLength(length);
        }
        catch (IOException e)
        {
            throw toSQLException(e);
        }
    }

    protected long getLength() throws SQLException
    {
        try
        {
            return accessFile.length();
        }
        catch (IOException e)
        {
            throw toSQLException(e);
        }
    }

    /**
     * Locks length bytes from offset and returns a RegionLock that records owner. A closed file throws
     * 393216, and a refused lock throws 721152.
     */
    public RegionLockHandle lockRegion(Object owner, long offset, long length,
            boolean exclusive, int optimal) throws SQLException
    {
        try
        {
            synchronized (lock)
            {
                if (accessFile == null)
                {
                    throw ErrorUtil
                            .create(
                                    new StringBuffer()
                                            .append(
                                                    "Failed to access file ")
                                            .append(name)
                                            .append(
                                                    " for it has been closed.")
                                            .toString(),
                                    393216);
                }
            }
            try
            {
                if (!accessFile.lock(offset, length, exclusive, optimal))
                {
                    // A false return means the region was not granted. With offset 100 and length
                    // 50, the message names the range [100,150].
                    throw ErrorUtil.create(
                            new StringBuffer().append("Failed to lock the data region[")
                                    .append(offset).append(",").append(offset + length)
                                    .append("] of ").append(name)
                                    .toString(), 721152);
                }
                return new RegionLock(owner, this, offset, length, exclusive);
            }
            catch (NullPointerException e)
            {
                // the file was closed concurrently
                throw ErrorUtil
                        .create(
                                new StringBuffer()
                                        .append(
                                                "Failed to access file ")
                                        .append(name)
                                        .append(
                                                " for it has been closed.")
                                        .toString(),
                                393216);
            }
        }
        catch (IOException e)
        {
            throw toSQLException(e);
        }
    }

    protected void unlock(long offset, long length) throws SQLException
    {
        try
        {
            synchronized (lock)
            {
                if (accessFile == null)
                {
                    throw ErrorUtil
                            .create(
                                    new StringBuffer()
                                            .append(
                                                    "Failed to access file ")
                                            .append(
                                                    name)
                                            .append(
                                                    " for it has been closed.")
                                            .toString(),
                                    393216);
                }
                // Unlocking under the monitor keeps the handle from being closed or swapped
                // between the null check and this call.
                accessFile.unlock(offset, length);
            }
        }
        catch (IOException e)
        {
            throw toSQLException(e);
        }
    }

    /**
     * Returns true when the region cannot be locked at the moment.
     */
    public boolean isRegionLocked(long offset, long length, boolean exclusive)
            throws SQLException
    {
        try
        {
            synchronized (lock)
            {
                if (accessFile == null)
                {
                    throw ErrorUtil
                            .create(
                                    new StringBuffer()
                                            .append(
                                                    "Failed to access file ")
                                            .append(
                                                    name)
                                            .append(
                                                    " for it has been closed.")
                                            .toString(),
                                    393216);
                }
                // Probes the region by locking it and at once unlocking it. Success means the
                // region is free, so false is returned; a refused tryLock falls through to return
                // true.
                if (accessFile.tryLock(offset, length, exclusive))
                {
                    accessFile.unlock(offset, length);
                    return false;
                }
            }
            return true;
        }
        catch (IOException e)
        {
            throw toSQLException(e);
        }
    }
}
