package com.dorlafen.msg;

/**
 * A database the service serves: its name, its JDBC URL, whether it starts with the service, and
 * the file its connections are logged to.
 */
public class ServerConfig {
    private final String name;
    private final String url;
    private final boolean startWithService;
    private final boolean logging;
    private final String logName;

    public ServerConfig(String name, String url, boolean startWithService, boolean logging, String logName) {
        this.name = name;
        this.url = url;
        this.startWithService = startWithService;
        this.logging = logging;
        this.logName = logName;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isStartWithService() {
        return startWithService;
    }

    public boolean isLogging() {
        return logging;
    }

    public String getLogName() {
        return logName;
    }
}
