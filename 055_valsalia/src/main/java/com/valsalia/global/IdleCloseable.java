package com.valsalia.global;

/**
 * An object that a CloseScheduler closes once it has stayed idle for its delay.
 */
public interface IdleCloseable {
    /** Closes the object if it is idle in the given status. */
    void closeIfIdle(int status);
}
