/*
 * Gives a file a one-time initialization that subclasses supply through doInitialize, tracked by a
 * three-valued state field. initialize is synchronized and, when the state is UNINITIALIZED, makes
 * one doInitialize attempt per call, setting OVER on success. While the state reads INITIALIZING,
 * the call sleeps in 20 ms steps until that changes or config.lockTimeout is exceeded.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;

public abstract class LazyInitFile extends BaseFile
{
    private static final int UNINITIALIZED = 1;
    private static final int INITIALIZING  = 2;
    private static final int OVER          = 3;
    /**
     * Protected, so subclasses can read or set it; initialize returns at once when it is OVER.
     */
    protected int state = UNINITIALIZED;

    protected LazyInitFile(String name, String fullPath, int accessMode, int queryId, int resultId) throws SQLException
    {
        super(name, fullPath, accessMode, queryId, resultId);
    }

    public final synchronized void initialize(int initId, ConnectionConfig config) throws SQLException
    {
        checkOpen();
        int waited = 0;
        // If doInitialize throws, state goes back to UNINITIALIZED, so a later call tries again.
        while (state != OVER)
        {
            if (state == UNINITIALIZED)
            {
                // Marked INITIALIZING before the call so the state shows work in progress while
                // doInitialize runs.
                state = INITIALIZING;
                boolean done = false;
                try
                {
                    doInitialize(initId, config);
                    done = true;
                }
                finally
                {
                    state = done ? OVER : UNINITIALIZED;
                }
                // One attempt per call: success ends the loop, and a failure propagates after the
                // finally has reset the state.
                break;
            }
            else
            {
                try
                {
                    Thread.sleep(20L);
                    waited += 20;
                }
                catch (InterruptedException e0)
                {
                    // Restores the interrupt flag before turning the interruption into an
                    // SQLException.
                    Thread.currentThread().interrupt();
                    throw ErrorFactory.create(
                        "Timeout Interrupted Exception: interrupted while waiting to initialize " + getName()+".",
                        721152
                    );
                }
                // waited counts only the 20 ms sleeps and is compared against config.lockTimeout in
                // milliseconds.
                if (waited > config.lockTimeout)
                {
                    // With lockTimeout 100 this fires after the sixth sleep, when waited reaches
                    // 120; any lockTimeout below 20 fails after the first sleep.
                    throw ErrorFactory.create(
                        "Timeout Interrupted Exception: beyond " + config.lockTimeout 
                        + " msecs to initialize " + getName()+".",
                        721152
                    );
                }
            }
        }
    }

    public abstract void setFlags(int queryId) throws SQLException;

    /**
     * Runs inside initialize's lock while the state is INITIALIZING.
     */
    protected abstract void doInitialize(int initId, ConnectionConfig config)throws SQLException;
}
