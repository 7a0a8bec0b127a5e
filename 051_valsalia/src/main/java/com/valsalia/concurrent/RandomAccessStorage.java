/*
 * Gives file access over java.io.RandomAccessFile: seek, read, write, setLength and length pass
 * straight to the open file and turn IOException into SQLException through wrapIOException. Region
 * locks live in a LockManager keyed only by a region's start offset, with size and isRead carried
 * in the returned FileRegionLock. Modes 0 to 3 open the file read-write, others read-only, and
 * setMode reopens it under lockObj between beginOperation and endOperation. After close the lock
 * methods report a closed file as an SQLException.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * 基于随机访问文件(java.io.RandomAccessFile)的文件操作类。
 * 
 */
public class RandomAccessStorage extends LockedFile
{
    private RandomAccessFile file = null;
    private LockManager locks = null;

    private static String modeFor (int mode)
    {
        // Modes 0 to 3 map to "rw"; every other int, negatives included, to "r".
        switch (mode)
        {
        case 0:
        case 1:
        case 2:
        case 3:
            return "rw";
        default:
            return "r";
        }
    }

    /**
     * 创建一个给定文件、访问模式和存取控制的随机访问文件。
     * @param file
     * @param mode
     * @param accessMode
     * @throws SQLException
     */
    public RandomAccessStorage (File file, int mode, int accessMode)
            throws SQLException
    {
        super(file, mode, accessMode);
        try
        {
            // In "rw" mode RandomAccessFile creates the file if it does not exist; the LockManager
            // is made only once the open succeeds.
            this.file = new RandomAccessFile(file, modeFor(mode));
            locks = new LockManager();
        } catch (IOException e)
        {
            throw wrapIOException(e);
        }
    }

    /**
     * 关闭文件。
     */
    protected void close () throws SQLException
    {
        // file is set to null even if closing it throws. the File, semaphore and locks are cleared
        // in every case, so later calls see the storage as closed.
        try
        {
            // lockObj orders this with setMode's reopen and with the closed checks in the lock
            // methods.
            synchronized (lockObj)
            {
                if (file != null)
                {
                    try
                    {
                        file.close();
                    } finally
                    {
                        file = null;
                    }
                }
            }
        } catch (IOException e)
        {
            throw wrapIOException(e);
        } finally
        {
            // super.file is the File inherited from LockedFile, which setMode reopens from, not
            // the RandomAccessFile field of the same name.
            super.file = null;
            this.semaphore = null;
            locks = null;
        }
    }

    /**
     * 设置读写模式。
     */
    public void setMode (int mode) throws SQLException
    {
        if (this.mode == mode)
            return;

        beginOperation();
        try
        {
            synchronized (lockObj)
            {
                // The handle is swapped inside lockObj; if reopening throws, file stays null and
                // this.mode keeps the old value.
                file.close();
                this.file = null;
                this.file = new RandomAccessFile(super.file, modeFor(mode));
            }
            this.mode = mode;
        } catch (IOException e)
        {
            throw wrapIOException(e);
        } finally
        {
            endOperation();
        }
    }

    /**
     * 将文件指针设置到给定处。
     */
    public void seek (long newPos) throws SQLException
    {
        try
        {
            // seek, read and write share the one file pointer of the RandomAccessFile.
            file.seek(newPos);
        } catch (IOException e)
        {
            throw wrapIOException(e);
        }
    }

    /**
     * 读取给定的字节数。
     */
    public int read (byte[] b, int off, int len) throws SQLException
    {
        try
        {
            // As RandomAccessFile does, returns -1 at end of file and may return fewer than len
            // bytes.
            return file.read(b, off, len);
        } catch (IOException e)
        {
            throw wrapIOException(e);
        }
    }

    /**
     * 以byte数组中给定的区域写入到文件中。如果长度超出当前文件，文件将增大。
     * @param b
     * @param off
     * @param len
     * @throws SQLException
     */
    public void write (byte[] b, int off, int len) throws SQLException
    {
        try
        {
            file.write(b, off, len);
        } catch (IOException e)
        {
            throw wrapIOException(e);
        }
    }

    /**
     * 重设文件长度。
     * @param newLength
     * @throws SQLException
     */
    protected void setLength (long newLength) throws SQLException
    {
        try
        {
            // Truncating below the file pointer also moves the pointer to the new end.
            file.setLength(newLength);
        } catch (IOException e)
        {
            throw wrapIOException(e);
        }
    }

    /**
     * 获取当前文件的长度。
     */
    protected long length () throws SQLException
    {
        try
        {
            return file.length();
        } catch (IOException e)
        {
            throw wrapIOException(e);
        }
    }
    /**
     * 锁定当前文件的一区域。
     * @param begin
     * @param size
     * @return 当锁定成功时返回一FileRegionLock对象。
     */
    public FileRegionLock lockRange (Object lockOwner, long begin, long size,
            boolean isRead, int timeout) throws SQLException
    {
        synchronized (lockObj)
        {
            // Only this check runs under lockObj; if close clears locks before the acquire below,
            // the NullPointerException is reported as the same closed-file error.
            if (file == null)
            {
                throw SQLState.SQLException(new StringBuffer()
                        .append("Failed to access file ").append(fileName)
                        .append(" for it has been closed.").toString(),
                        393216);
            }
        }
        try
        {
            // Only begin is passed to the LockManager; a false result becomes an SQLException
            // naming the region from begin to begin + size.
            if (locks.acquire(begin, timeout))
                return new FileRegionLock(lockOwner, this, begin, size, isRead);
            throw SQLState.SQLException(new StringBuffer()
                    .append("Failed to lock the data region[").append(begin)
                    .append(",").append(begin + size).append("] of ").append(
                            fileName).toString(), 393216);
        } catch (NullPointerException e)
        {
            throw SQLState.SQLException(new StringBuffer()
                    .append("Failed to access file ").append(fileName).append(
                            " for it has been closed.").toString(),
                    393216);
        }
    }

    /**
     * 测试当前文件的一个区域是否被锁定。
     * @param begin
     * @param size
     * @param isRead
     * @return
     * @throws SQLException
     */
    public boolean testLock (long begin, long size, boolean isRead)
            throws SQLException
    {
        synchronized (lockObj)
        {
            if (file == null)
            {
                throw SQLState.SQLException(new StringBuffer()
                        .append("Failed to access file ").append(fileName)
                        .append(" for it has been closed.").toString(),
                        393216);
            }
            // Only begin is looked up; size and isRead play no part.
            return locks.isLocked(begin);
        }
    }

    /**
     * 释放给定区域的锁。
     */
    protected boolean isRangeFree (long begin, long size) throws SQLException
    {
        synchronized (lockObj)
        {
            if (file == null)
            {
                throw SQLState.SQLException(new StringBuffer()
                        .append("Failed to access file ").append(fileName)
                        .append(" for it has been closed.").toString(),
                        393216);
            }
            // Returns the result of releasing the LockManager entry for begin; size is not
            // consulted.
            return locks.release(begin);
        }
    }

}
