package com.valsalia.msg;

/** A server as the registry lists it: its name, the URL it serves and its settings. */
public interface ServerInfo {
    String getName();

    String getDisplayName();

    String getUrl();

    boolean isAutorun();

    boolean isLogEnabled();

    String getLogFile();
}
