/*
 * Gives a PositionedStorage a name, an integer access mode and a one-permit PermitSemaphore that
 * lets only one operation run at a time. beginOp takes the permit and endOp gives it back.
 * Subclasses set permitGate to null when they close, and from then on every beginOp fails with a
 * "closed" SQLException. isValid compares a requested mode with the current one and calls the
 * subclass's setMode only when the storage has to switch modes.
 */
package com.valsalia.storage;

import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;

/**
 * <code>AbstractStorage</code>类在低级和块级抽象存储上提供了操作接口。<br>
 * 一个<code>AbstractStorage</code>由一个信号量控制同步访问, 如果有其它访问请求,就等待超时. <br>
 */
public abstract class AbstractStorage extends PositionedStorage
{
    /** 用以同步线程访问底层文件句柄. */
    protected Object lock = new Object();
    /** 限制同时访问的信号量. */
    protected PermitSemaphore permitGate = null;

    /**
     * Identity of the storage. toString returns it, and it is the file name shown in every error
     * message.
     */
    protected String name = null;

    @Override
    public String toString()
    {
        return name;
    }

    /**
     * Starts at 6 until the constructor stores the real mode. getMode and setModeValue only read
     * and write this field. Reopening the underlying file is the job of the subclass setMode.
     */
    private int accessMode = 6;

    @Override
    public int getMode()
    {
        return accessMode;
    }

    @Override
    public void setModeValue(final int mode)
    {
        this.accessMode = mode;
    }

    /**
     * 此构造函数供子类使用.
     *
     * @param name          - 存储唯一索引身份
     * @param mode          - AbstractStorage 的初始存取模式.
     * @param timeoutMillis - 存取超时时间毫秒数.
     */
    protected AbstractStorage(final String name, final int mode, final int timeoutMillis)
    {
        this.name = name;
        setModeValue(mode);

        // With one permit, only one operation can run between beginOp and endOp at a time. When
        // timeoutMillis is above 0, PermitSemaphore.acquire throws InterruptedException once the
        // wait passes that limit.
        permitGate = new PermitSemaphore(1, timeoutMillis);
    }


    @Override
    public void setLockTimeout(int timeout)
    {
        // After close the gate is null, so a new timeout is silently dropped.
        if (permitGate != null)
        {
            permitGate.setTimeout(timeout);
        }
    }

    @Override
    protected void beginOp() throws SQLException
    {
        // A null gate is the only sign that the storage has been closed.
        if (permitGate == null)
        {

            throw ErrorFactory.newSQLException("Failed to access file " + name +
                    " for it has been closed.", 393216);
        }

        try
        {
            permitGate.acquire();
        }
        catch (InterruptedException e1)
        {
            // The first InterruptedException, which is also how a PermitSemaphore timeout is
            // reported, gets exactly one more try. A second failure becomes an SQLException that
            // carries its message, so a caller can wait up to about twice the timeout.
            try
            {
                permitGate.acquire();
            }
            catch (InterruptedException e2)
            {
                throw ErrorFactory.newSQLException(e2.getMessage(), 721152);
            }
        }

    }


    @Override
    protected void endOp()
    {
        // Must run after every successful beginOp, normally in a finally block. It does nothing
        // after close.
        if (permitGate != null) permitGate.release();
    }

    /**
     * 按当前存取模式调整所请求的模式,必要时切换存储的存取模式.
     *
     * @param mode 一个引擎希望使用的模式
     * @return 是否改变访问模式.
     * @throws SQLException 出现异常.
     */
    @Override
    public boolean isValid(int mode) throws SQLException
    {
        // Trace of the cases. If the current mode is 0 or 2, requests 0 to 3 return false, and 5
        // or 6 become 3. If the current mode is 1 or 3, every request returns false. For any other
        // current mode, requests 0 to 3 become 3 and 5 or 6 return false. For example, current 6
        // and request 1 gives 3, so setMode(3) runs and the method returns true.
        if (getMode() != mode)
        {

            switch (getMode())
            {
                case 0:
                case 2:
                    switch (mode)
                    {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            return false;
                        case 5:
                        case 6:
                            mode = 3;
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                case 3:
                    return false;
                default:
                    switch (mode)
                    {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            mode = 3;
                            break;
                        case 5:
                        case 6:
                            return false;
                        default:
                            break;
                    }
                    break;
            }
        }

        // Also reached when the request already matched, or when it was rewritten to the current
        // mode. No switch happens then.
        if (getMode() == mode) return false;

        setMode(mode);
        return true;
    }

}
