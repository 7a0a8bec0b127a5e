package com.valsalia.concurrent;

/**
 * What queries run against: the connection's settings.
 */
public class ExecutionContext {
    private final ConnectionConfig config;

    public ExecutionContext(ConnectionConfig config) {
        this.config = config;
    }

    public ConnectionConfig getConfig() {
        return config;
    }
}
