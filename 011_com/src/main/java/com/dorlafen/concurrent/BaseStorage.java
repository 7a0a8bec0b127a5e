/*
 * Holds what the storage backends share: a name, a mode number, a monitor object and an AccessGate
 * that waitForLock acquires and releaseLock releases. The subclasses take the gate around a reopen
 * and set it to null on close, after which waitForLock fails. transition turns a requested mode
 * into the mode actually switched to. It calls setMode, which the subclasses implement, only when
 * that mode differs from the current one.
 */
package com.dorlafen.concurrent;

import com.dorlafen.global.ErrorUtil;
import java.sql.SQLException;

public abstract class BaseStorage extends ChunkReader {
    /**
     * Monitor that the subclasses hold while they use, replace or clear their open handle.
     */
    protected Object lock = new Object();
    protected AccessGate cache = null;
    protected String name = null;
    private int mode = 6;

    public String toString() {
        return this.name;
    }

    public int getMode() {
        return this.mode;
    }

    public void setModeValue(int mode) {
        this.mode = mode;
    }

    /**
     * setModeValue stores the mode without calling setMode, so building the object never reopens
     * anything.
     */
    protected BaseStorage(String name, int mode, int gateOption) {
        this.name = name;
        this.setModeValue(mode);
        this.cache = new AccessGate(1, gateOption);
    }

    protected void waitForLock(long waitMillis) throws SQLException {
        if (this.cache == null) {
            throw ErrorUtil.create("Failed to access file " + this.name + " for it has been closed.", 393216);
        }

        try {
            this.cache.acquire();
        } catch (InterruptedException e) {
            // one more attempt after an interrupt
            try {
                this.cache.acquire();
            } catch (InterruptedException e2) {
                // A second interrupt is reported as an SQLException that carries its message.
                throw ErrorUtil.create(e2.getMessage(), 721152);
            }
        }
    }

    protected void releaseLock() {
        if (this.cache != null) {
            this.cache.release();
        }

    }

    /**
     * From current mode 0 or 2, a request for 5 or 6 switches to 3, and a request for 0 to 3
     * changes nothing. Current mode 1 or 3 never changes. From any other current mode, a request
     * for 0 to 3 switches to 3 and a request for 5 or 6 changes nothing. A request for 4, or for
     * an unlisted value, is used as given: current 6 with request 4 calls setMode(4) and returns
     * true.
     */
    public boolean transition(int requestedMode) throws SQLException {
        if (this.getMode() == requestedMode) {
            return false;
        } else {
            switch (this.getMode()) {
                case 0:
                case 2:
                    switch (requestedMode) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            return false;
                        case 4:
                        default:
                            break;
                        case 5:
                        case 6:
                            requestedMode = 3;
                    }
                    break;
                case 1:
                case 3:
                    return false;
                default:
                    switch (requestedMode) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            requestedMode = 3;
                            break;
                        case 4:
                        default:
                            break;
                        case 5:
                        case 6:
                            return false;
                    }
            }

            if (this.getMode() != requestedMode) {
                this.setMode(requestedMode);
                return true;
            } else {
                return false;
            }
        }
    }
}
