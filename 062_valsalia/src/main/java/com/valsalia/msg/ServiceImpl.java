package com.valsalia.msg;

/**
 * A database service of the message server, as ServerManager lists and updates them and a
 * connection opened for one names it (AbstractJdbcConnection.getServer): its name, alias,
 * whether it starts with the server and whether it logs, to which file.
 */
public class ServiceImpl implements Service, GetServerInterface {
    protected String name;
    protected String alias;
    protected boolean autorun;
    protected boolean logEnabled;
    protected String logFile;

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public boolean isAutorun() {
        return autorun;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public String getLogFile() {
        return logFile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAutorun(boolean autorun) {
        this.autorun = autorun;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }
}
