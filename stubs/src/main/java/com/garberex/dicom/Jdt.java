package com.garberex.dicom;

import com.garberex.log.DefaultJdtLogger;
import com.garberex.log.JdtLogger;

/**
 * Stand-in for the garberex toolkit's entry point (that toolkit is served nowhere): hands out the
 * logger factory.
 */
public final class Jdt {
    private static final LoggerFactory FACTORY = new LoggerFactory();

    private Jdt() {
    }

    public static LoggerFactory getJdtLoggerFactory() {
        return FACTORY;
    }

    /** Makes the toolkit's loggers. */
    public static final class LoggerFactory {
        public JdtLogger getJdtLogger(Class<?> type) {
            return new DefaultJdtLogger(type);
        }
    }
}
