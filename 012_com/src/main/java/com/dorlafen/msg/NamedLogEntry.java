/*
 * Fills in a profile's name and auto-start flag, and its log flag and log name only when logging
 * is enabled.
 */
package com.dorlafen.msg;

public abstract class NamedLogEntry extends Profile {
    public NamedLogEntry(String url, boolean autoStart, boolean logMessage, String logName) {
        setName(url);
        setAutoStart(autoStart);
        if (logMessage) {
            setLogMessage(logMessage);
            setLogName(logName);
        }
    }
}
