/*
 * Runs a one-time initialization of a file store, guarded by a three-value state field. initialize
 * moves the state from NOT_INIT to INITING and calls the subclass's doInitialize, then marks
 * INITED only if that call returns normally. A caller that finds INITING polls every 20 ms until
 * the state changes or param.timeout is exceeded.
 */
package com.dorlafen.concurrent;

import java.sql.SQLException;

import com.dorlafen.global.ErrorUtil;

public abstract class AsyncInitializer extends FileStore
{
    public static final int NOT_INIT = 1;
    public static final int INITING = 2;
    public static final int INITED = 3;
    /**
     * Holds NOT_INIT, INITING or INITED, and is read and written by initialize, which is
     * synchronized.
     */
    protected int state;

    protected AsyncInitializer(String name, String filePath, int model,
            int mode, int cacheSize) throws SQLException
    {
        super(name, filePath, model, mode, cacheSize);
        state = NOT_INIT;
    }

    public abstract void setLimit(int limit) throws SQLException;

    public final synchronized void initialize(int limit, StoreConfig param)
	    throws SQLException
    {
        checkOpen();
        int cost = 0;
        for (;;)
        {
            if (state == INITED)
                break;
            if (state == NOT_INIT)
            {
                state = INITING;
                try
                {
                    doInitialize(limit, param);
                    state = INITED;
                }
                finally
                {
                    // If doInitialize threw, the state goes back to NOT_INIT so a later call can
                    // retry, and the exception still reaches the caller.
                    if (state != INITED)
                        state = NOT_INIT;
                }
                break;
            }
            // another caller is initializing; poll until it is done or the timeout passes
            try
            {
                Thread.sleep(20);
                cost += 20;
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag before turning the interruption into an
                // SQLException.
                Thread.currentThread().interrupt();
                throw ErrorUtil.create("Interrupted while waiting to initialize " + getName() + ".", e, 721152);
            }
            // cost counts only sleep time. With a timeout of 100, the fifth sleep brings cost to
            // 100, which still passes; the sixth brings it to 120 and throws.
            if (cost > param.timeout)
            {
                throw ErrorUtil
                        .create(
                                new StringBuffer()
                                        .append("Timeout Interrupted Exception: beyond ")
                                        .append(param.timeout)
                                        .append(
                                                " msecs to initialize ")
                                        .append(getName()).append(".").toString(),
                                721152);
            }
        }
    }

    protected abstract void doInitialize(int limit, StoreConfig param)
	    throws SQLException;
}
