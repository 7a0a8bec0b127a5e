package com.garberex.log;

/**
 * Stand-in for the garberex toolkit's logger interface (that toolkit is served nowhere).
 */
public interface JdtLogger {

    boolean isDebugEnabled();

    void debug(String message);

    void info(String message);

    void warn(String message);

    void error(String message);

    void error(String message, Throwable throwable);
}
