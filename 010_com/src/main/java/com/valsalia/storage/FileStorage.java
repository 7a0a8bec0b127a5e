/*
 * Stores data in a local file through a RandomAccessFile and its FileChannel. The constructor
 * opens the file in the mode openMode chooses. setMode closes and reopens it between beginOp and
 * endOp while holding lock. closeStream closes it and clears the file, handle, channel and permit
 * gate. Seek, read and write go straight to the handle and turn an IOException into an
 * SQLException. Region locks come from FileChannel.tryLock, retried every 5 ms until a timeout,
 * and are wrapped in a FileRegionLock. isRegionLocked tests a region by taking a lock and
 * releasing it at once.
 */
package com.valsalia.storage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;

/**
 * 此类提供把本地系统文件作为 JDBC 内部数据存储的仓库形式.
 */
public class FileStorage extends AbstractStorage
{
    /** 本地文件引用 */
    private File file = null;

    /** 本地文档文件句柄 */
    private RandomAccessFile randomAccessFile = null;
    /**
     * Always taken from the current randomAccessFile. Both are replaced together and are null
     * after close.
     */
    private FileChannel fileChannel = null;

    /** 把访问模式转换为 RandomAccessFile 打开模式参数串. */
    private static String openMode(int mode)
    {
        // Modes 0 to 3 open "rws", where each write updates content and metadata synchronously on
        // the device. Every other mode opens read-only "r", so write and truncate there end in an
        // SQLException.
        switch (mode)
        {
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
     * 存储构造函数.
     *
     * @param name - 存储唯一命名.
     * @param file - 本地文档文件引用.
     * @param mode - 存储访问模式.
     * @param timeoutMillis - 时间超时
     * @exception SQLException 由于本地文档文件访问异常.
     */
    public FileStorage(final String name, final File file, final int mode, final int timeoutMillis) throws SQLException
    {
        super(name, mode, timeoutMillis);
        this.file = file;
        try
        {
            // In "r" mode, RandomAccessFile throws FileNotFoundException for a missing file. In
            // "rws" mode it creates the file.
            randomAccessFile = new RandomAccessFile(file, openMode(mode));
            fileChannel = randomAccessFile.getChannel();
        }
        catch (IOException e)
        {
            throw toSqlException(e);
        }
    }


    /**
     * 内部关闭本地文档文件操作.
     *
     * @exception SQLException 由于本地文档文件访问异常.
     */
    @Override
    protected void closeStream() throws SQLException
    {
        try
        {
            // lock guards replacing and clearing the handle against lockRegion, isRegionLocked and
            // setMode.
            synchronized (lock)
            {
                if (randomAccessFile != null)
                {
                    try
                    {
                        randomAccessFile.close();
                    }
                    finally
                    {
                        // Cleared even if close throws, so later lock calls report the file as
                        // closed.
                        randomAccessFile = null;
                        fileChannel = null;
                    }
                }
            }
        }
        catch (IOException e)
        {
            throw toSqlException(e);
        }
        finally
        {
            // A null gate makes beginOp throw, and makes endOp and setLockTimeout do nothing.
            file = null;

            permitGate = null;
        }
    }

    /**
     * 重新改变本地文档文件访问模式.
     *
     * @param mode - 新的访问模式.
     * @exception SQLException 由于本地文档文件访问异常.
     */
    @Override
    public void setMode(final int mode) throws SQLException
    {
        // Asking for the current mode does not reopen the file.
        if (getMode() != mode)
        {
            // Taken before swapping the handle, so no other bracketed operation is using the old
            // handle while it closes.
            beginOp();
            try
            {
                synchronized (lock)
                {
                    randomAccessFile.close();
                    randomAccessFile = null;
                    fileChannel = null;
                    // The new handle's file pointer starts at 0, so the position from before the
                    // switch is lost. Callers must seek again.
                    randomAccessFile = new RandomAccessFile(file, openMode(mode));
                    fileChannel = randomAccessFile.getChannel();
                }
                // 内部改变模式操作.
                setModeValue(mode);
            }
            catch (IOException e)
            {
                throw toSqlException(e);
            }
            finally
            {
                // Gives back the permit whether the reopen worked or threw.
                endOp();
            }
        }
    }


    /**
     * 定位本地文档文件指针到制定位置
     *
     * @param position - 新的文件指针位置
     * @exception SQLException 由于本地文档文件访问异常.
     */
    @Override
    public void seek(long position) throws SQLException
    {
        try
        {
            // seek, read and write all share this one file pointer. A seek followed by a read or
            // write must not be interleaved with another thread's calls.
            randomAccessFile.seek(position);
        }
        catch (IOException e)
        {
            throw toSqlException(e);
        }
    }


    /**
     * 顺序读取本地文档文件指针数据
     *
     * @param buf - 用来存储读取字节结果
     * @param off - 其实位置偏移量
     * @param len - 读取最大尺寸限制.
     * @return 返回本次读取数据尺寸
     * @exception SQLException 由于本地文档文件访问异常.
     */
    @Override
    public int read(final byte[] buf, final int off, final int len) throws SQLException
    {
        try
        {
            // Returns -1 at end of file and can return fewer than len bytes.
            return randomAccessFile.read(buf, off, len);
        }
        catch (IOException e)
        {
            throw toSqlException(e);
        }
    }

    /**
     * 向本地文档指针写入指定字节数组
     *
     * @param buf - 要写入的字节数组
     * @param off - 其实位置偏移量
     * @param len - 写入最大尺寸限制.
     * @exception SQLException 由于本地文档文件访问异常.
     */
    @Override
    public void write(byte[] buf, int off, int len) throws SQLException
    {
        try
        {
            // Writes all len bytes or throws. Writing past the end makes the file longer.
            randomAccessFile.write(buf, off, len);
        }
        catch (IOException e)
        {
            throw toSqlException(e);
        }
    }

    /**
     * 内部调整本地文档尺寸.
     *
     * @param size 新的本地文档尺寸.
     * @exception SQLException 由于本地文档文件访问异常.
     */
    @Override
    protected void truncate(final long size) throws SQLException
    {
        try
        {
            // The length is changed by RandomAccessFileStorage.setFileLength on the current
            // handle.
            RandomAccessFileStorage.setFileLength(randomAccessFile, size);
        }
        catch (IOException e)
        {
            throw toSqlException(e);
        }
    }

    /**
     * 截取实际存储内容尺寸.
     *
     * @return 返回文档尺寸
     * @exception SQLException 由于本地文档文件访问异常.
     */
    @Override
    protected long rawSize() throws SQLException
    {
        try
        {
            return randomAccessFile.length();
        }
        catch (IOException e)
        {
            throw toSqlException(e);
        }
    }


    /**
     * 此方法锁定指定的文档内部数据区域，采用JDK FileLock 类方法.
     *
     * @param owner - 所属页.
     * @param offset - 区域偏移量.
     * @param length - 区域尺寸.
     * @param shared - 是否共享
     * @param timeoutMillis - 用于指定超时时间
     * @return 返回锁定结果.
     * @exception SQLException 由于本地文档文件访问异常.
     */
    @Override
    public RegionLock lockRegion(Object owner, long offset, long length, boolean shared, int timeoutMillis)
            throws SQLException
    {
        // Only the closed check runs under lock. The possibly long wait below runs outside it, so
        // other threads can still use lock meanwhile.
        synchronized (lock)
        {
            if (randomAccessFile == null)
            {
                throw ErrorFactory.newSQLException("Failed to access file " + name
                        + " for it has been closed.", 393216);
            }
        }

        try
        {
            // A null result means the timeout ran out without getting the lock.
            FileLock cl = lockRegionWithWait(offset, length, shared, timeoutMillis);
            if (cl == null)
            {
                throw ErrorFactory.newSQLException("Failed to lock the data region["
                        + offset + "," + (offset + length) + "] of " + name,
                        721152);
            }

            return new FileRegionLock(owner, cl);
        }
        catch (IOException e)
        {
        }
        catch (NullPointerException e)
        {
            // Happens when closeStream clears fileChannel after the check above. It is reported
            // the same way as an already closed file.
            throw ErrorFactory.newSQLException("Failed to access file " + name + " for it has been closed.",
                    393216);
        }
        // Reached after an IOException from tryLock. It gives the same message as a timeout.
        throw ErrorFactory.newSQLException("Failed to lock the data region["
                + offset + "," + (offset + length) + "] of " + name,
                721152);
    }

    /**
     * 尝试锁定文档部分结构
     *
     * @param offset - 偏移位移量
     * @param length - 尺寸
     * @param shared - 是否共享读.
     * @return 返回锁定结果对象.
     * @exception IOException 由于本地文档文件访问异常.
     */
    private FileLock tryLockRegion(long offset, long length, boolean shared) throws IOException
    {
        try
        {
            // tryLock returns null when another process holds an overlapping lock. It throws
            // OverlappingFileLockException when this JVM already holds one. Both cases become
            // null, so the caller retries.
            return fileChannel.tryLock(offset, length, shared);
        }
        catch (OverlappingFileLockException e)
        {
            return null;
        }
    }

    /**
     * 以一定的超时的尝试方法内部调用 tryLockRegion 方法.
     *
     * @param offset - 偏移位移量
     * @param length - 尺寸
     * @param shared - 是否共享读.
     * @param timeoutMillis - 时间超时
     * @return 返回锁定结果对象.
     * @exception IOException 由于本地文档文件访问异常.
     */
    private FileLock lockRegionWithWait(long offset, long length, boolean shared, long timeoutMillis)
            throws IOException
    {
        FileLock cl = tryLockRegion(offset, length, shared);

        if (cl != null)
        {
            return cl;
        }

        // A timeout of 0 means 1000 ms. A negative timeout skips the loop, so only the single
        // first try is made.
        long timeout = (timeoutMillis == 0 ? 1000 : timeoutMillis);

        final int WAIT_INTERVAL_MILLIS = 5;

        // Each pass subtracts 5 before sleeping. For example, timeout 12 runs passes at 12, 7 and
        // 2: three sleeps and three more tries, about 15 ms in total.
        while (timeout > 0)
        {

            timeout -= WAIT_INTERVAL_MILLIS;

            try
            {
                Thread.sleep(WAIT_INTERVAL_MILLIS);
            }
            catch (InterruptedException ex)
            {

            }

            FileLock cl_ = tryLockRegion(offset, length, shared);

            if (cl_ != null)
            {
                return cl_;
            }
        }

        // The caller turns null into a lock failure.
        return null;

    }

    /**
     * 释放存储文档内部区域的锁,本存储无需额外处理.
     *
     * @param offset 区域偏移量.
     * @param length 区域尺寸.
     * @exception SQLException 由于本地文档文件访问异常.
     */
    @Override
    protected void unlockRegion(long offset, long length) throws SQLException
    {
    }

    /**
     * 是否存储文档内部特定区域被锁定
     *
     * @param offset 区域偏移量.
     * @param length 区域尺寸.
     * @param shared 是否共享
     * @return 返回是否锁定
     * @exception SQLException 由于本地文档文件访问异常.
     */
    @Override
    public boolean isRegionLocked(long offset, long length, boolean shared) throws SQLException
    {
        synchronized (lock)
        {
            if (randomAccessFile == null)
            {
                throw ErrorFactory.newSQLException("Failed to access file " + name
                        + " for it has been closed.", 393216);
            }

            try
            {
                // Runs under lock, so the handle cannot be closed while the test lock is taken. If
                // the lock cannot be taken, the region counts as locked, including when this same
                // JVM holds an overlapping lock.
                FileLock cl = tryLockRegion(offset, length, shared);
                if (cl == null)
                {
                    return true;
                }

                // Released at once, so the test leaves no lock behind and the result is only true
                // at this moment.
                cl.release();
                return false;
            }
            catch (IOException e)
            {
                throw toSqlException(e);
            }
        }
    }

}
