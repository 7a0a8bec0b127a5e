/*
 * Stores data in an SMB file through a jcifs SmbRandomAccessFile that the caller has already
 * opened. Opening, closing, mode switching, reads and writes follow the same pattern as the
 * local-file storage, with each IOException turned into an SQLException. Region locks do not reach
 * the file at all. They live in a LockTable in this object, keyed by region offset alone, and are
 * handed out as TableRegionLock. Closing clears the handle, SmbFile, permit gate and lock table,
 * so later calls fail as closed.
 */
package com.valsalia.storage;

import java.io.IOException;
import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

/**
 * 此类提供Smb文档作为数据存储的仓库形式.
 */
class SmbFileStorage extends AbstractStorage
{
    /** SMB client side FileStorage */
    private SmbFile smbFile = null;
    /**
     * Provided by the constructor and swapped by setMode. Null after close.
     */
    private SmbRandomAccessFile randomAccessFile = null;
    /**
     * 文档内部区域的锁定表格.
     */

    private LockTable lockTable = null;


    /** 把访问模式转换为 SmbRandomAccessFile 打开模式参数串. */
    protected static String openMode(int mode)
    {
        // Modes 0 to 3 open "rw"; any other mode opens read-only "r".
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

    /** 把访问模式转换为共享访问标志. */
    protected static int toShareMode(int mode)
    {
        // Maps the access mode to a share flag: 0 gives 1, 1 gives 0, 4 gives 6, and any other
        // mode gives 7.
        switch (mode)
        {
            case 0:
                return 1;
            case 1:
                return 0;
            case 4:
                return 6;
            default:
                return 7;
        }
    }

    /**
     * 存储构造函数.
     *
     * @param smbFile - SMB 文档引用.
     * @param randomAccessFile - 已打开的 SMB 随机访问文件.
     * @param mode - 存储访问模式.
     * @param timeoutMillis - 时间超时
     * @exception SQLException 由于文档访问异常.
     */
    public SmbFileStorage(SmbFile smbFile,
                          final SmbRandomAccessFile randomAccessFile,
                          final int mode,
                          final int timeoutMillis) throws SQLException
    {
        // The name comes from the SmbFile. The mode is only recorded here, so the caller's handle
        // must already be open in a way that fits it.
        super(smbFile.getName(), mode, timeoutMillis);
        this.smbFile = smbFile;
        this.randomAccessFile = randomAccessFile;
        lockTable = new LockTable();
    }


    /**
     * 内部关闭操作.
     *
     * @exception SQLException 由于异常.
     */
    @Override
    protected void closeStream() throws SQLException
    {
        try
        {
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
                        // Cleared even if close throws, so later calls see the file as closed.
                        randomAccessFile = null;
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
            smbFile = null;

            permitGate = null;
            // With the table gone, a lockRegion call that got past the closed check hits a
            // NullPointerException, which is reported as closed.
            lockTable = null;
        }
    }

    /**
     * 重新改变文档访问模式.
     *
     * @param mode - 新的访问模式.
     * @exception SQLException 由于文档访问异常.
     */
    @Override
    public void setMode(final int mode) throws SQLException
    {
        if (getMode() != mode)
        {
            // Taken before the handle is swapped, so no other bracketed operation uses the old
            // handle while it closes.
            beginOp();
            try
            {
                synchronized (lock)
                {
                    randomAccessFile.close();
                    randomAccessFile = null;
                    // Reopened from the stored SmbFile in the mode openMode gives.
                    randomAccessFile = new SmbRandomAccessFile(smbFile, openMode(mode));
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
     * 定位文档指针到制定位置
     *
     * @param position - 新的文件指针位置
     * @exception SQLException 由于文档访问异常.
     */
    @Override
    public void seek(long position) throws SQLException
    {
        try
        {
            randomAccessFile.seek(position);
        }
        catch (Exception e)
        {
            // A non-IOException from seek is wrapped in an IOException that keeps only its
            // message, so toSqlException always gets the same type.
            if (!(e instanceof IOException))
            {
                e = new IOException(e.getMessage());
            }

            throw toSqlException((IOException) (e));
        }
    }


    /**
     * 顺序读取文档指针数据
     *
     * @param buf - 用来存储读取字节结果
     * @param off - 其实位置偏移量
     * @param len - 读取最大尺寸限制.
     * @return 返回本次读取数据尺寸
     * @exception SQLException 由于文档访问异常.
     */
    @Override
    public int read(final byte[] buf, final int off, final int len) throws SQLException
    {
        try
        {
            return randomAccessFile.read(buf, off, len);
        }
        catch (IOException e)
        {
            throw toSqlException(e);
        }
    }

    /**
     * 向文档指针写入指定字节数组
     *
     * @param buf - 要写入的字节数组
     * @param off - 其实位置偏移量
     * @param len - 写入最大尺寸限制.
     * @exception SQLException 由于文档访问异常.
     */
    @Override
    public void write(byte[] buf, int off, int len) throws SQLException
    {
        try
        {
            randomAccessFile.write(buf, off, len);
        }
        catch (IOException e)
        {
            throw toSqlException(e);
        }
    }

    /**
     * 内部调整文档尺寸.
     *
     * @param size 新的文档尺寸.
     * @exception SQLException 由于文档访问异常.
     */
    @Override
    protected void truncate(final long size) throws SQLException
    {
        try
        {
            // The length is set directly on the SMB handle.
            randomAccessFile.setLength(size);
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
     * @exception SQLException 由于文档访问异常.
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


    @Override
    public RegionLock lockRegion(Object owner, long offset, long length, boolean shared, int timeoutMillis) throws SQLException
    {
        // Only the closed check holds lock. The table wait below runs outside it.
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
            // Only the offset and timeout reach the table. length and shared are not passed, so
            // two requests at the same offset conflict even when both are shared.
            if (lockTable.acquire(offset, timeoutMillis) == false)

            {
                throw ErrorFactory.newSQLException("Failed to lock the data region["
                        + offset + "," + (offset + length) + "] of " + name,
                        721152);
            }

            // Records the owner, this storage and the region.
            return new TableRegionLock(owner, this, offset, length, shared);
        }
        catch (NullPointerException e)
        {
            // Happens when close clears lockTable between the check and its use.
            throw ErrorFactory.newSQLException("Failed to access file " + name + " for it has been closed.", 393216);
        }
    }

    /**
     * 释放存储文档内部区域的锁.
     *
     * @param offset 区域偏移量.
     * @param length 区域尺寸.
     * @exception SQLException 由于文档访问异常.
     */

    @Override
    protected void unlockRegion(long offset, long length) throws SQLException
    {
        synchronized (lock)
        {
            if (randomAccessFile == null)
            {
                throw ErrorFactory.newSQLException("Failed to access file " + name
                        + " for it has been closed.", 393216);
            }
            // Releases by offset under lock. After close this throws instead.
            lockTable.release(offset);
        }
    }

    /**
     * 是否存储文档内部特定区域被锁定
     *
     * @param offset 区域偏移量.
     * @param length 区域尺寸.
     * @param shared 是否共享
     * @return 返回是否锁定
     * @exception SQLException 由于文档访问异常.
     */
    @Override
    public boolean isRegionLocked(long offset, long length, boolean shared) throws SQLException
    {
        synchronized (lock)
        {
            if (randomAccessFile == null)
            {
                throw ErrorFactory.newSQLException("Failed to access file "
                        + name + " for it has been closed.", 393216);
            }

            // Checked by offset alone. length and shared play no part.
            return lockTable.isLocked(offset);
        }
    }
}
