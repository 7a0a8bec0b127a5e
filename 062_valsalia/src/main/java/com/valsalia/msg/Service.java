package com.valsalia.msg;

/**
 * A database service that the message server offers under a name and an alias, started with the
 * server when autorun is set, and logging to its log file when logging is on.
 */
public interface Service {
    String getName();

    String getAlias();

    boolean isAutorun();

    boolean isLogEnabled();

    String getLogFile();
}
