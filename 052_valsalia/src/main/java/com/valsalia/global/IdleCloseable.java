package com.valsalia.global;

/**
 * A resource a Scheduler asks to close once it has been idle.
 */
public interface IdleCloseable {
    /**
     * @param type the kind of request; 1 is a close request.
     */
    void closeIfIdle(int type);
}
