package com.dorlafen.msg;

/**
 * The settings of a service as a profile: name, start mode and logging.
 */
public abstract class ServiceProfile extends Profile {
    protected ServiceProfile(String name, boolean autoStart, boolean logMessage, String logName) {
        setName(name);
        setAutoStart(autoStart);
        setLogMessage(logMessage);
        if (logName != null) {
            setLogName(logName);
        }
    }
}
