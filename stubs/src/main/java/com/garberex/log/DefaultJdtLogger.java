package com.garberex.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the garberex toolkit's default logger (that toolkit is served nowhere): writes
 * through SLF4J, above one level shared by all its loggers (1 trace, 2 debug, 3 info, 4 warn,
 * 5 error).
 */
public class DefaultJdtLogger implements JdtLogger {
    private static volatile int level = 3;
    private final Logger logger;

    public DefaultJdtLogger(Class<?> type) {
        this.logger = LoggerFactory.getLogger(type);
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static int getLevel() {
        return level;
    }

    @Override
    public boolean isDebugEnabled() {
        return level <= 2 && logger.isDebugEnabled();
    }

    @Override
    public void debug(String message) {
        if (level <= 2) {
            logger.debug(message);
        }
    }

    @Override
    public void info(String message) {
        if (level <= 3) {
            logger.info(message);
        }
    }

    @Override
    public void warn(String message) {
        if (level <= 4) {
            logger.warn(message);
        }
    }

    @Override
    public void error(String message) {
        logger.error(message);
    }

    @Override
    public void error(String message, Throwable throwable) {
        logger.error(message, throwable);
    }
}
