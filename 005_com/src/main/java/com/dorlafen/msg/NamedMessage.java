/*
 * Sets a service config's name and autostart flag, and its log name only when logging is enabled.
 */
package com.dorlafen.msg;

public abstract class NamedMessage extends ServiceConfig {

    public NamedMessage(String name, boolean autoStart, boolean logMessage, String logName) {
        setName(name);
        setAutoStart(autoStart);
        if (logMessage) {
            setLogMessage(logMessage);
            setLogName(logName);
        }
    }
}
