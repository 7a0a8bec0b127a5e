/*
 * Guards a one-time doInit with a three-state flag. initialize runs doInit on the first call and
 * returns at once after it has succeeded. While another initialization is marked in progress, it
 * polls every 20 ms until that finishes or settings.timeoutMillis passes. Subclasses supply doInit
 * and setTimeout.
 */
package com.dorlafen.io;

import com.dorlafen.global.SqlErrors;
import java.sql.SQLException;

public abstract class InitializableStore extends AbstractObjectList {

    // 1: not initialized, 2: initializing, 3: initialized
    protected int state = 1;

    protected InitializableStore(String cname, String uname,
            int relPageSize, int size, int kind) throws SQLException {
        super(cname, uname, relPageSize, size, kind);
    }

    public final synchronized void initialize(int relPageSize,
            ConnectionSettings settings) throws SQLException {
        // A closed store is rejected before any state change.
        checkOpen();
        int timeout = 0;
        while (true) {
            if (state == 3) {
                break;
            }
            if (state == 1) {
                state = 2;
                // If doInit throws, state goes back to 1, so a later call tries again.
                try {
                    doInit(relPageSize, settings);
                    state = 3;
                } finally {
                    if (state != 3) {
                        state = 1;
                    }
                }
                break;
            }
            // ELSE we are initializing and must wait
            try {
                // The wait counts sleeps, not clock time. With the default 60000 ms the error
                // comes after 3001 sleeps, when the count reaches 60020.
                Thread.sleep(20L);
                timeout += 20;
            } catch (InterruptedException ex) {
                // The interrupt flag is restored before the error so that callers can still see
                // it.
                Thread.currentThread().interrupt();
                throw SqlErrors.create("Interrupted while waiting to initialize " + getName() + ".", 721152);
            }
            if (timeout > settings.timeoutMillis) {
                throw SqlErrors.create(
                    "Timeout Interrupted Exception: beyond "
                        + settings.timeoutMillis
                        + " msecs to initialize "
                        + getName()
                        + ".",
                    721152);
            }
        }
    }

    protected abstract void doInit(int relPageSize,
            ConnectionSettings settings) throws SQLException;

    public abstract void setTimeout(int timeout) throws SQLException;
    
}
