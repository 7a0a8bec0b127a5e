/*
 * Base for file handles that run whole-file operations through a Gate and track an integer access
 * mode. lockFile and unlockFile bracket work that must not overlap other gate holders, and a null
 * gate marks the handle as closed. exists compares the current mode with a requested one; when a
 * switch is needed it calls truncateTo, which each subclass implements to change mode.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public abstract class AbstractFileAccess extends LargeObjectAccess {
    /**
     * Monitor that subclasses synchronize on when they swap or check their underlying handle.
     */
    protected Object lock = new Object();
    protected Gate gate = null;
    protected String name = null;
    protected int mode = 6;

    public String toString() {
        return name;
    }

    protected AbstractFileAccess(String name, int mode, int maxThread) {
        this.name = name;
        this.mode = mode;

        // Subclasses set gate to null on close, and lockFile then reports the file as closed.
        gate = new Gate(1, maxThread);
    }

    protected void lockFile() throws SQLException {
        if (gate == null) {
            throw SQLState.SQLException("Failed to access file " + name +
                                        " for it has been closed.",
                                        393216);
        }
        // An interrupt during the first enter gets one retry; only a second interrupt becomes an
        // SQLException.
        try {
            gate.enter();
        } catch (InterruptedException ex) {
            try {
                gate.enter();
            } catch (InterruptedException ex1) {
                throw SQLState.SQLException(ex1.getMessage(),
                                            721152);
            }
        }
    }

    protected void unlockFile() {
        if (gate != null) {
            gate.leave();
        }
    }

    /**
     * Returns true only when it called truncateTo. Example: mode 0 asked for 6 falls through with
     * newMode set to 3, so truncateTo(3) runs and true is returned; from mode 1 or 3 it never
     * switches.
     */
    public boolean exists(int newMode) throws SQLException {
        if ((mode == newMode)) {
            return false;
        }
        switch (mode) {
        case 0:
        case 2:
            switch (newMode) {
            case 0:
            case 1:
            case 2:
            case 3:
                return false;
            case 5:
            case 6:
                newMode = 3;
            default:
                truncateTo(newMode);
                return true;
            }
        case 1:
        case 3:
            return false;
        default:
            switch (newMode) {
            case 0:
            case 1:
            case 2:
            case 3:
                newMode = 3;
                truncateTo(newMode);
                return true;
            case 5:
            case 6:
                return false;
            default:
                truncateTo(newMode);
                return true;
            }
        }
    }

}
